/*
 * Builds a routing table once from the app's own manifest activities, keeping only classes
 * annotated with @Router. Each class maps its main host and its extra hosts, lower-cased, to its
 * name, and its main host is kept in a reverse map. Hosts claimed by two classes are recorded for
 * checkNav. Lookups call ensureInit, so the table fills lazily from the module center's
 * Application if init was never called. All public methods share the instance lock.
 */
package com.taobao.idlefish.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.idlefish.router.Router;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 路由表：清单里带@Router的Activity，host（不区分大小写）到类名
 */
public class NAVConfig {

    private static final String TAG = "NAVConfig";
    public static final String SCHEME = "fleamarket";

    private static final NAVConfig sInstance = new NAVConfig();

    private final Map<String, String> mHostToClass = new HashMap<>();
    private final Map<String, String> mClassToHost = new HashMap<>();
    /**
     * Maps a lower-cased host to "previousClass,newClass" when more than one class claims it; only
     * the last clash per host is kept.
     */
    private final Map<String, String> mDuplicates = new HashMap<>();
    private boolean mInited;

    public static NAVConfig getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mInited || context == null) {
            return;
        }
        // Set before scanning, so a failed scan is not retried and the table keeps whatever it had
        // loaded so far.
        mInited = true;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return;
            }
            for (ActivityInfo activity : info.activities) {
                register(activity.name, context.getClassLoader());
            }
        } catch (Throwable e) {
            Log.e(TAG, "init nav config error", e);
        }
    }

    private void register(String className, ClassLoader loader) {
        Router router;
        try {
            // Loads without initializing, so no activity's static initializers run during the
            // scan; classes that fail to load are skipped.
            router = Class.forName(className, false, loader).getAnnotation(Router.class);
        } catch (Throwable e) {
            return;
        }
        if (router == null) {
            return;
        }
        // The reverse map holds only the main host, in its original case.
        mClassToHost.put(className, router.host());
        put(router.host(), className);
        for (String extra : router.extraHost()) {
            put(extra, className);
        }
    }

    private void put(String host, String className) {
        String key = host.toLowerCase(Locale.US);
        String old = mHostToClass.put(key, className);
        // One class registering the same host twice, say host "item" and extra host "Item", is not
        // a clash.
        if (old != null && !old.equals(className)) {
            mDuplicates.put(key, old + "," + className);
        }
    }

    private void ensureInit() {
        if (!mInited) {
            Application app = XModuleCenter.getApplication();
            // With no Application available, the table stays empty and mInited stays false, so the
            // next lookup tries again.
            if (app != null) {
                init(app);
            }
        }
    }

    /** 检查路由表：一个host不能指向两个页面 */
    public synchronized boolean checkNav() {
        ensureInit();
        for (Map.Entry<String, String> entry : mDuplicates.entrySet()) {
            Log.e(TAG, "duplicate router host " + entry.getKey() + ": " + entry.getValue());
        }
        return mDuplicates.isEmpty();
    }

    public synchronized String getClazz(String host) {
        if (host == null) {
            return null;
        }
        ensureInit();
        return mHostToClass.get(host.toLowerCase(Locale.US));
    }

    /** 页面的主host */
    public synchronized String getHost(Activity activity) {
        if (activity == null) {
            return null;
        }
        ensureInit();
        return mClassToHost.get(activity.getClass().getName());
    }

    /** 已注册的host对应的跳转地址 */
    public synchronized String getJumpUrl(String host) {
        if (getClazz(host) == null) {
            return null;
        }
        return SCHEME + "://" + host;
    }
}
