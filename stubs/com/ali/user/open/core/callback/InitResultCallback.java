// Stand-in for the AliMemberSDK (account SDK), which can't be had: result of its init.
package com.ali.user.open.core.callback;

public interface InitResultCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
