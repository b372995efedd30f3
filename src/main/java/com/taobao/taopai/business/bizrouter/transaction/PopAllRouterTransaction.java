/*
 * On any result, whatever its request or result code, finishes the current activity with RESULT_OK
 * and passes the received data on; it never marks itself finished.
 */
package com.taobao.taopai.business.bizrouter.transaction;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

public class PopAllRouterTransaction extends RouterTransaction {
    public PopAllRouterTransaction() {
    }

    @Override
    public void handleResult(int requestCode, int resultCode, @Nullable Intent data, Activity curActivity) {
        if (curActivity != null) {
            curActivity.setResult(Activity.RESULT_OK, data);
            curActivity.finish();
        }
    }
}
