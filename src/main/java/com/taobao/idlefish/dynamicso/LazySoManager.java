/*
 * Keeps native libraries registered for later loading; load tries each pending one in registration
 * order, moves those that load to the loaded set and leaves failures pending for the next call.
 */
package com.taobao.idlefish.dynamicso;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 延迟加载的so：注册的库在首页可见后再加载，每个库只加载一次
 */
public class LazySoManager {

    private static final LazySoManager sInstance = new LazySoManager();

    private final Set<String> mPending = new LinkedHashSet<>();
    private final Set<String> mLoaded = new LinkedHashSet<>();

    public static LazySoManager getInstance() {
        return sInstance;
    }

    public synchronized void register(String libName) {
        if (!mLoaded.contains(libName)) {
            mPending.add(libName);
        }
    }

    public synchronized void load(Context context) {
        // Iterates over a copy so that removing a loaded library from mPending inside the loop
        // does not disturb the iteration.
        for (String lib : mPending.toArray(new String[0])) {
            try {
                System.loadLibrary(lib);
                mLoaded.add(lib);
            } catch (Throwable e) {
                // 库不在，下次再试
                continue;
            }
            mPending.remove(lib);
        }
    }

    public synchronized boolean isLoaded(String libName) {
        return mLoaded.contains(libName);
    }
}
