/*
 * Adapts IRouteCallback to a single onResult; the target url, failure number and message are
 * dropped, and the Intent is always null.
 */
package com.taobao.idlefish.protocol.nav;

import android.app.Activity;
import android.content.Intent;

/**
 * 只关心结果的路由回调：跳转成功为RESULT_OK，失败为RESULT_CANCELED
 */
public abstract class NavResultCallback implements IRouteCallback {

    public abstract void onResult(int resultCode, Intent data);

    @Override
    public void onJumpSusses(String targetUrl) {
        onResult(Activity.RESULT_OK, null);
    }

    @Override
    public void onJumpFail(int number, String msg) {
        onResult(Activity.RESULT_CANCELED, null);
    }
}
