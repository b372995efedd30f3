// Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.open), which can't be had: a share
// is handed to the QQ app by intent when it is installed, else reported as an error.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
