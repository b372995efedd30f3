/*
 * Callers can wait for the remote black and white lists with execAfterDataPrepared, then test a
 * url with the is methods; for an unsafe url they can build an interception Intent or show a
 * warning popup whose choice goes to SafePopupCallback.
 */
package com.taobao.idlefish.protocol.urljumpfirewall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taobao.idlefish.protocol.Protocol;

/**
 * 跳转地址防火墙：按下发的黑白名单判断地址是否安全，不安全时拦截或提示
 */
public interface PUrlFirewall extends Protocol {

    /**
     * 名单数据准备好（或等待超时）后的回调；作为Runnable执行时视为名单为空
     */
    abstract class UrlFirewallRequestCallback implements Runnable {

        public abstract void onActionSuccess(boolean blackSet, boolean whiteSet);

        public abstract void onFail(String msg, Throwable throwable);

        @Override
        public void run() {
            // Run as a plain Runnable, the callback reports that neither the black nor the white
            // list is set.
            onActionSuccess(false, false);
        }
    }

    Intent createSafeInterrupterIntent(Context context, String originUrl);

    void execAfterDataPrepared(Runnable runnable, long delay);

    boolean isNotSafeOpenInterrupter(Context context, String originUrl);

    boolean isSafe(String originUrl);

    boolean isSafeScheme(String scheme);

    boolean isThirdPartyUrl(String originUrl);

    boolean isUnsafe(String originUrl);

    boolean isUrl(String url);

    boolean openUrlWithSystemBrowser(Context context, String originUrl);

    boolean prepared();

    void showSafeWarningPopup(Activity activity, String url, SafePopupCallback safePopupCallback);
}
