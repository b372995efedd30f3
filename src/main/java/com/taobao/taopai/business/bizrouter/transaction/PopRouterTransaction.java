/*
 * Counts down a fixed number of results, and each call made while the count is positive uses one.
 * An OK result for request code 2001 that carries data finishes the activity and forwards that
 * data, returning before the zero check. Once the count reaches zero it marks itself finished;
 * with pops of 0 that happens on the first call.
 */
package com.taobao.taopai.business.bizrouter.transaction;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

public class PopRouterTransaction extends RouterTransaction {
    private int remainingPops;

    public PopRouterTransaction(int pops) {
        remainingPops = pops;
    }

    @Override
    public void handleResult(int requestCode, int resultCode, @Nullable Intent data, Activity curActivity) {
        if (remainingPops > 0) {
            remainingPops--;
            if (curActivity != null && resultCode == Activity.RESULT_OK && requestCode == 2001) {
                if (data != null) {
                    curActivity.setResult(Activity.RESULT_OK, data);
                    curActivity.finish();
                    return;
                }
            }
        }

        if (remainingPops == 0) {
            isFinished = true;
        }
    }
}
