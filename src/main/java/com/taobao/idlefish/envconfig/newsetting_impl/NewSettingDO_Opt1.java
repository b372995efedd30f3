package com.taobao.idlefish.envconfig.newsetting_impl;

import android.content.SharedPreferences;

/**
 * The same settings for the home fluency switch: writes go to disk in the background, so a
 * setter never blocks the main thread.
 */
public class NewSettingDO_Opt1 extends NewSettingDO_Org {

    private static NewSettingDO_Opt1 sInstance;

    public static synchronized NewSettingDO_Opt1 getInstance() {
        if (sInstance == null) {
            sInstance = new NewSettingDO_Opt1();
        }
        return sInstance;
    }

    @Override
    protected void save(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
