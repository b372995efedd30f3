// Stand-in for the Alipay payment SDK (com.alipay.android.app.pay): payment is a service that
// is not rebuilt. Every payment and authorisation answers unpaid ("6001", cancelled) unless a
// test itself sets the answer with setResultForTest.
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayTask {
    /** Alipay's status for a payment the user did not complete. */
    public static final String STATUS_UNPAID = "6001";

    private static volatile String sTestResultStatus;

    private final Activity activity;
    private final OnPayListener listener;

    public PayTask(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * For a test only: the status the next payments answer with ("9000" is paid); null restores
     * the unpaid answer.
     */
    public static void setResultForTest(String resultStatus) {
        sTestResultStatus = resultStatus;
    }

    public void pay(final String orderInfo, String extendParams, String callbackUrl) {
        final String status = sTestResultStatus;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("9000".equals(status)) {
                    listener.onPaySuccess(activity, status, "", orderInfo);
                } else {
                    listener.onPayFailed(activity, status != null ? status : STATUS_UNPAID, "用户中途取消", "");
                }
            }
        });
    }

    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }
}
