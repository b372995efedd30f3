/*
 * Builds an Intent for one activity class that carries the TaopaiParams given to setParams under
 * "taopai_enter_param", the extra BaseActivity reads in onCreate. createIntent passes the new
 * Intent through attachParams, which subclasses can override to add more extras.
 */
package com.taobao.taopai.business.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taobao.taopai.business.common.model.TaopaiParams;

abstract public class ActivityBuilder {
    private TaopaiParams params;
    private final Class<? extends Activity> clazz;

    public ActivityBuilder( Class<? extends Activity> clazz) {
        this.clazz = clazz;
    }

    public ActivityBuilder setParams(TaopaiParams params) {
        this.params = params;
        return this;
    }

    protected Intent attachParams(Intent intent) {
        return intent.putExtra("taopai_enter_param",params);
    }

    public Intent createIntent(Context context) {
        return attachParams(new Intent(context, clazz));
    }
}
