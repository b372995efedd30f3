/*
 * Decides how errors are handled at runtime: in debug builds they are rethrown wrapped in
 * FishRuntimeExeption, otherwise their stack trace text, optionally preceded by a tag, is sent as
 * an analytics event. The debug flag and the app version name are read once and kept in static
 * fields shared by all callers. reportError, reportCrash and uploadCrashInfo form the reporting
 * path, each reducing the error to one string before it is committed.
 */
package com.taobao.idlefish.xframework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.taobao.idlefish.base.FishRuntimeExeption;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class RunTimeUtil {

    /**
     * Stays null until a version name is found; compareAndSet keeps the first value if threads
     * race.
     */
    private static AtomicReference<String> sVersionName = new AtomicReference<>(null);
    /**
     * null means not yet read or the read failed, so the next isDebug(Context) call tries again.
     */
    private static volatile Boolean sDebuggable = null;

    public static void handleException(Context context, String serviceTag, Throwable e) {
        if (isDebug(context)) {
            // Debug builds crash here with the cause attached, so the error shows at once; other
            // builds only report it.
            throw new FishRuntimeExeption(e);
        }
        reportError(serviceTag, e);
    }

    public static void handleThrowable(Context context, Throwable e) {
        if (isDebug(context)) {
            throw new FishRuntimeExeption(e);
        }
        reportError(null, e);
    }

    public static String getVersion(Context context) {
        if (null != sVersionName.get()) {
            return sVersionName.get();
        }
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, 0);
        } catch (Throwable throwable) {
        }
        // If the lookup failed, nothing is cached and the cached value is returned, null unless
        // another thread has filled it, so the next call retries.
        if (null != info && null != info.versionName) {
            sVersionName.compareAndSet(null, info.versionName);
        }
        return sVersionName.get();
    }

    public static void uploadCrashInfo(String crashInfo) {
        if (TextUtils.isEmpty(crashInfo)) {
            return;
        }
        try {
            Map<String, String> crashInfoMap = new HashMap<String, String>();
            crashInfoMap.put("crashInfo", crashInfo);

            // Sent under a fixed event id with the text as the only field; a failure is logged
            // rather than rethrown.
            XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("i10555", crashInfoMap);
            android.util.Log.d("IdleFish", "reportCrash Success:\n" + crashInfo);
        } catch (Throwable t) {
            android.util.Log.e("IdleFish", "reportCrash Exception:\n" + android.util.Log.getStackTraceString(t));
        }
    }

    public static boolean isDebug() {
        try {
            // Prefers the environment module's flag; if that lookup throws, falls back to the
            // application's debuggable flag.
            return XModuleCenter.moduleForProtocol(PEnv.class).getDebug();
        } catch (Throwable e) {
            return isDebug(XModuleCenter.getApplication());
        }
    }

    public static boolean isDebug(Context context) {
        if (null != sDebuggable) {
            return sDebuggable;
        }
        try {
            // Reads FLAG_DEBUGGABLE from the application info; if this throws, for example on a
            // null context, nothing is cached and false is returned.
            sDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Throwable t) {
        }
        return Boolean.TRUE.equals(sDebuggable);
    }

    public static void reportError(String customInfo, Throwable e) {
        // Without a custom tag the bare stack trace is sent; with one, the tag and a space come
        // first, so tag svc gives svc followed by the trace.
        if (TextUtils.isEmpty(customInfo)) {
            reportCrash(e);
        } else {
            String stackInfo = android.util.Log.getStackTraceString(e);
            String crashInfo = customInfo + " " + stackInfo;
            uploadCrashInfo(crashInfo);
        }
    }

    public static void reportCrash(Throwable e) {
        // A null throwable sends nothing.
        if (null == e) {
            return;
        }
        String stackInfo = android.util.Log.getStackTraceString(e);
        uploadCrashInfo(stackInfo);
    }

}
