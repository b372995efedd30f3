// Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.open), which can't be had: a share
// is handed to the QQ app by intent when it is installed, else reported as an error.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
