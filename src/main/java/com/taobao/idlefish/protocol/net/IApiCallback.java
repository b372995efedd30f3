package com.taobao.idlefish.protocol.net;

/**
 * ApiCallBack whose failure comes as a number: a non-numeric code is reported as -1.
 */
public abstract class IApiCallback<T extends ResponseParameter> extends ApiCallBack<T> {

    public abstract void onFail(int errorCode, String errorMsg);

    @Override
    public void onFailed(String code, String msg) {
        int errorCode;
        try {
            errorCode = Integer.parseInt(code);
        } catch (Throwable e) {
            errorCode = -1;
        }
        onFail(errorCode, msg);
    }
}
