/*
 * Abstract result listener for API calls, typed by the response class it receives. Implementers
 * supply onFailed and onSuccess, while process does nothing and getResponseClass returns null
 * unless overridden. An Android Context can be passed in or set later.
 */
package com.taobao.idlefish.protocol.net;

import android.content.Context;

public abstract class ApiCallBack<T extends ResponseParameter> {

    public static final String ERROR_CODE_GET_GENERIC = "get_response_generic_error";

    public static final String SUCCESS = "200";

    private Context context;

    public ApiCallBack() {
    }

    public ApiCallBack(Context context) {
        super();
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Class getResponseClass() {
        return null;
    }

    public abstract void onFailed(String code, String msg);

    public abstract void onSuccess(T obj);

    public void process(T obj) {
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
