/*
 * Finds this app's internal per-package object in the framework's ActivityThread by reflection,
 * then reports each context that has registered broadcast receivers, with those receivers, as one
 * analytics event. The package name and a weak reference to that object are static and shared by
 * all instances. The constructor fills them, and getReceiverMap repeats the lookup when the
 * reference is empty or cleared. On API 29 and above, or when a reflective step fails, no map is
 * found and reportOverLimitReceivers sends nothing.
 */
package com.taobao.idlefish.xframework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class LoadedApkWrapper {

    /**
     * Set from the first non-empty package name and not changed afterwards.
     */
    private static String sPackageName;

    /**
     * Weak, so the cache does not keep the framework object alive; a cleared reference triggers a
     * new lookup.
     */
    private static WeakReference<Object> sLoadedApk;

    public LoadedApkWrapper(Context context) {
        if(TextUtils.isEmpty(sPackageName)){

            sPackageName = context.getPackageName();
        }
        cacheLoadedApk();
    }

    private void cacheLoadedApk() {
        if (TextUtils.isEmpty(sPackageName)) {
            return;
        }
        if (null != sLoadedApk && null != sLoadedApk.get()) {
            return;
        }
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClazz.getDeclaredMethod("currentActivityThread");
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Field mPackagesField = activityThread.getClass().getDeclaredField("mPackages");
            mPackagesField.setAccessible(true);
            Map mPackages = (Map) mPackagesField.get(activityThread);
            // mPackages maps package names to weak references; a missing entry throws here, which
            // is caught and leaves the cache empty.
            sLoadedApk = new WeakReference<Object>( ((WeakReference<?>) mPackages.get(sPackageName)).get() );
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private Map<Context, Map<BroadcastReceiver, Object>> getReceiverMap() {
        cacheLoadedApk();
        Map<Context, Map<BroadcastReceiver, Object>> receiverMap = null;
        if (null != sLoadedApk && null != sLoadedApk.get()) {
            Object loadedApk = sLoadedApk.get();
            if (Build.VERSION.SDK_INT >= 29) {
                // mReceivers is not read on API 29 and above
                receiverMap = null;
            } else {
                try {
                    Field mReceiversField = loadedApk.getClass().getDeclaredField("mReceivers");
                    mReceiversField.setAccessible(true);

                    receiverMap = (Map) mReceiversField.get(loadedApk);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
        return receiverMap;
    }

    public void reportOverLimitReceivers() {
        Map<Context, Map<BroadcastReceiver, Object>> map = getReceiverMap();
        if (null == map || 0 == map.size()) {
            return;
        }
        // One entry per context, keyed by its toString, with the receivers' toString values each
        // followed by a tab, so two receivers A and B give A, tab, B, tab.
        Map<String, String> info = new HashMap<>(map.size());
        for (Map.Entry<Context, Map<BroadcastReceiver, Object>> targetEntry : map.entrySet()) {
            Context targetContext = targetEntry.getKey();
            Map<BroadcastReceiver, Object> broadcastReceiverMap = targetEntry.getValue();
            // Contexts with a null or empty receiver map are left out.
            if (null != broadcastReceiverMap && 0 != broadcastReceiverMap.size()) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<BroadcastReceiver, Object> brEntry : broadcastReceiverMap.entrySet()) {
                    sb.append(brEntry.getKey().toString() + "\t");
                }
                info.put(targetContext.toString(), sb.toString());
            }
        }

        // Sent under the fixed name ReceiversOverLimit through the module registered for PTBS.
        XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("ReceiversOverLimit", (Map)info);
    }

}
