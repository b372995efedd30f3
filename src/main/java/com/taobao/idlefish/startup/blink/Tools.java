/*
 * Helpers for the Blink startup code: finding a Looper's MessageQueue across Android versions,
 * deciding whether an error should crash or be logged, checking for the main thread, and capping a
 * worker count. findMessageQueue first asks getMessageQueue, and if that yields null it scans
 * every declared Looper field for a MessageQueue value. handleException relies on isDebuggable, so
 * a debuggable build rethrows and any other build only logs.
 */
package com.taobao.idlefish.startup.blink;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Tools {
    /**
     * Returns null only when both the getter route and the field scan fail; an exception during
     * the scan is swallowed and the null from getMessageQueue is returned.
     */
    public static MessageQueue findMessageQueue(Looper looper) {
        MessageQueue ret = getMessageQueue(looper);
        if(ret != null) return ret;

        // fall back to scanning the Looper's fields for a MessageQueue instance
        try {
            Class provider = Class.forName("android.os.Looper");
            Field[] fields = provider.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);

                // field.get ignores the looper argument for static fields, so those are read too;
                // the first non-null MessageQueue value wins.
                Object value = field.get(looper);
                if (value != null && value instanceof MessageQueue) {
                    return (MessageQueue) value;
                }
            }
        } catch (Throwable e) {
        }

        return ret;
    }

    /**
     * Wrapping in RuntimeException makes the failure stop a debuggable build; other builds log
     * under the FishBlink tag and carry on.
     */
    public static void handleException(Application app, Throwable ex) {
        if(isDebuggable(app)) {
            throw new RuntimeException(ex);
        } else {
            Log.e("FishBlink", "runtime exception", ex);
        }
    }

    /**
     * Any failure reading ApplicationInfo, including a null app, counts as not debuggable, so
     * handleException then logs instead of throwing.
     */
    public static boolean isDebuggable(Application app) {
        try {
            return (0 != ( app.getApplicationInfo().flags  & ApplicationInfo.FLAG_DEBUGGABLE )) ;
        } catch (final Throwable ex) {
            return false;
        }
    }

    public static boolean isMainThread() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        return false;
    }

    /**
     * Example: an 8-core device reports 8 and gets 4; a 2-core device keeps 2.
     */
    public static int getCappedProcessorCount() {
        int processCount = Runtime.getRuntime().availableProcessors();
        if(processCount > 4) {
            processCount = 4;
        }
        return processCount;
    }
    
    public static MessageQueue getMessageQueue(Looper looper) {
        MessageQueue msgQueue = null;
        // API 23 exposes Looper.getQueue publicly; older releases use reflection, first the
        // getQueue method and then the mQueue field, and a null result counts as a failure so the
        // next route is tried.
        if(Build.VERSION.SDK_INT >= 23) {
            msgQueue = looper.getQueue();
        } else {
            try {
                Method method = Class.forName("android.os.Looper").getDeclaredMethod( "getQueue" );
                method.setAccessible(true);
                msgQueue = (MessageQueue) method.invoke(looper);
                if(msgQueue == null) throw new Exception("get queue by method failed");
            } catch (Throwable e) {
                try {
                    Field field = Class.forName("android.os.Looper").getDeclaredField("mQueue");
                    field.setAccessible(true);
                    msgQueue = (MessageQueue) field.get(looper);
                    if(msgQueue == null) throw new Exception("get queue by field failed");
                } catch (Throwable e1) {
                    msgQueue = null;
                }
            }
        }

        return msgQueue;
    }
}
