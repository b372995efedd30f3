/*
 * Keeps one volatile flag for whether the main activity is alive: its create and destroy calls set
 * and clear it, and any thread may read it.
 */
package com.taobao.fleamarket.user.util;

/**
 * 登录相关的首页状态：首页是否在运行
 */
public class FishLoginUtil {

    private static final FishLoginUtil sInstance = new FishLoginUtil();

    private volatile boolean mMainActivityAlive;

    public static FishLoginUtil getInstance() {
        return sInstance;
    }

    public void onMainActivityCreate() {
        mMainActivityAlive = true;
    }

    public void onMainActivityDestroy() {
        mMainActivityAlive = false;
    }

    public boolean isMainActivityAlive() {
        return mMainActivityAlive;
    }
}
