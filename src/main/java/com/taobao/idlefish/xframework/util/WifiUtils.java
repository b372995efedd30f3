/*
 * Keeps one process-wide cached Wi-Fi flag. init stores the application context and sets the flag,
 * check refreshes the flag from an activity, and isLastWifi reads the cache without asking the
 * system. isWifi itself queries the system each time, using the stored application context when it
 * is given null.
 */
package com.taobao.idlefish.xframework.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：当前是否连着Wi-Fi；首页每次可见时刷新一次
 */
public class WifiUtils {

    private static final WifiUtils sInstance = new WifiUtils();

    private Context mContext;
    /**
     * volatile so that a refresh on one thread is seen by readers on another.
     */
    private volatile boolean mWifi;

    public static WifiUtils getInstance() {
        return sInstance;
    }

    /** 同getInstance */
    public static WifiUtils a() {
        return sInstance;
    }

    public void init(Application application) {
        mContext = application;
        mWifi = isWifi(application);
    }

    public void check(Activity activity) {
        if (activity != null) {
            mWifi = isWifi(activity);
        }
    }

    public boolean isWifi(Context context) {
        if (context == null) {
            // Before init, a null context leaves nothing to query and gives false.
            context = mContext;
        }
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Mobile data, Ethernet, or a Wi-Fi network that is still connecting all give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 最近一次刷新时是否连着Wi-Fi */
    public boolean isLastWifi() {
        return mWifi;
    }
}
