package com.taobao.idlefish.protocol.login;

import com.taobao.idlefish.protocol.login.callback.LoginCallBack;

import java.util.Map;

/**
 * Result of a login operation. SimpleOperationCallback lets it be passed where a LoginCallBack is
 * taken.
 */
public interface POperationCallback {

    void onSuccess(Map data);

    void onFail(int errorCode, String errorMsg);

    abstract class SimpleOperationCallback extends LoginCallBack implements POperationCallback {

        @Override
        public void onSuccess() {
            onSuccess(null);
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            onFail(errorCode, msg);
        }
    }
}
