// Stand-in for the Alipay payment SDK (com.alipay.android.app.pay): payment is a service that
// is not rebuilt. Every payment and authorisation answers unpaid ("6001", cancelled) unless a
// test itself sets the answer with setResultForTest.
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthTask {
    private final Activity activity;
    private final OnAuthListener listener;

    public AuthTask(Activity activity, OnAuthListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void auth(String authInfo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthFailed(activity, PayTask.STATUS_UNPAID, "用户中途取消", "");
            }
        });
    }

    public interface OnAuthListener {
        void onAuthSuccess(Context context, String resultStatus, String memo, String result);

        void onAuthFailed(Context context, String resultStatus, String memo, String result);
    }
}
