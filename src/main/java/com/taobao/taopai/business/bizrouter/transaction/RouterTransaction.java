/*
 * Base for handlers of an activity result; subclasses set isFinished once they need no more
 * results, and isFinished() reports it.
 */
package com.taobao.taopai.business.bizrouter.transaction;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

public abstract class RouterTransaction {
    protected boolean isFinished = false;

    public RouterTransaction() {
    }

    public abstract void handleResult(int requestCode, int resultCode, @Nullable Intent data, Activity curActivity);

    public boolean isFinished() {
        return isFinished;
    }
}
