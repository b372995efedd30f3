package com.taobao.fleamarket.home.menu;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * 下发的tab图标，按tab的key保存；首页销毁时清空
 */
public class RemoteIconManager {

    private static final RemoteIconManager sInstance = new RemoteIconManager();

    private final Map<String, Drawable> mIcons = new HashMap<>();

    public static RemoteIconManager getInstance() {
        return sInstance;
    }

    public synchronized void put(String tabKey, Drawable icon) {
        mIcons.put(tabKey, icon);
    }

    public synchronized Drawable get(String tabKey) {
        return mIcons.get(tabKey);
    }

    public synchronized void removeAll() {
        mIcons.clear();
    }
}
