/*
 * Stand-in for the splash ad SDK's network adapter (com.alimm.xadsdk): the app hands the SDK the
 * object that performs its HTTP requests.
 */
package com.alimm.xadsdk.base.net;

import java.util.Map;

public interface INetAdapter {

    interface Callback {
        void onSuccess(int code, byte[] body);

        void onFailed(int code, String msg);
    }

    void request(String url, Map<String, String> headers, Callback callback);
}
