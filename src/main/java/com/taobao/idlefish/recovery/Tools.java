/*
 * Gathers static helpers for the recovery code. They cover logging under one tag, app version
 * lookup, runtime permission checks and reflective access to a Looper's MessageQueue. They also
 * manage the download cache directory, start RecoveryService with crash info, kill the app's
 * processes and open a download guide page in a browser. Several helpers catch their own
 * exceptions and only log them, so callers get null, an empty string or no effect instead of an
 * exception.
 */
package com.taobao.idlefish.recovery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import mtopsdk.mtop.intf.Mtop;

public class Tools {

    private static final String DEBUG_TAG = "FishRecovery";

    /**
     * True only when both the device and the app's targetSdkVersion are at API 23 or above; a
     * failed lookup gives a target of 0, so the result is then false.
     */
    private static boolean isRuntimePermissionSupported(Context context) {
        if (Build.VERSION.SDK_INT >= 23 && getTargetSdkVersion(context) >= 23) {
            return true;
        }
        return false;
    }

    private static int getTargetSdkVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * On API 23 and up it uses the public getQueue. Below that it tries the private getQueue
     * method, then the mQueue field, and returns null if both throw or yield null.
     */
    public static MessageQueue getMessageQueue(Looper looper){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return looper.getQueue();
        }
        try {
            Class<?> looperClass = Class.forName("android.os.Looper");
            Method getQueue = looperClass.getDeclaredMethod("getQueue");
            getQueue.setAccessible(true);
            MessageQueue queue = (MessageQueue)getQueue.invoke(looper);
            if (queue == null) {
                throw new Exception("get queue by method failed");
            }
            debug("get queue by reflect method");
            return queue;
        } catch (Throwable t) {
            try {
                Class<?> looperClass = Class.forName("android.os.Looper");
                Field field = looperClass.getDeclaredField("mQueue");
                field.setAccessible(true);
                MessageQueue queue = (MessageQueue)field.get(looper);
                if (queue == null) {
                    throw new Exception("get queue by field failed");
                }
                debug("get queue by reflect field");
                return queue;
            } catch (Throwable t1) {
                return null;
            }
        }
    }

    /**
     * Starts RecoveryService with MODEL_ACTION_REPORT_DATA so the service uploads crashInfo; empty
     * input is ignored and any start failure is only logged.
     */
    public static void reportCrashData(Context context, String crashInfo){
        try {
            if (TextUtils.isEmpty(crashInfo)) {
                return;
            }
            Intent intent = new Intent(context, RecoveryService.class);
            intent.setAction(ModelArgs.MODEL_ACTION_REPORT_DATA);
            intent.putExtra(ModelArgs.CRASH_INFO_KEY, crashInfo);
            context.startService(intent);
        } catch (Throwable e){
            error("reportCrashData exception:\n" + Log.getStackTraceString(e));
        }
    }


    /**
     * Deletes only the direct entries of the download directory; File.delete leaves non-empty
     * subdirectories in place and failures are ignored. Calling this creates the directory through
     * getDownloadDir when it is absent.
     */
    public static void clearDownloadCache(Context context){
        try{
            File file = getDownloadDir(context);
            if (file == null || !file.exists()) {
                return;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files){
                        f.delete();
                    }
                }
            }
        } catch (Throwable t){
            t.printStackTrace();
        }
    }


    /**
     * 下载失败，打开引导下载页
     */
    public static void openErrorDownloadPage(Context context){
        // Appends appVersion and manufacturer_model, then removes every space from the whole
        // address, so a model "A B" becomes "AB". NEW_TASK lets a non-Activity context start the
        // browser.
        try {
            StringBuilder builder = new StringBuilder("https://recovery.example/idle/errorDownload.html?");
            builder.append("appVersion=" + Tools.getAppVersion(context));
            builder.append("&");
            builder.append("model=" + Build.MANUFACTURER +"_"+  Build.MODEL);
            String url = builder.toString().replace(" ", "");
            debug("startBrowserToDownload url=" + url);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        } catch (Throwable ignored){

        }

    }


    public static void debug(String msg){
        Log.d(DEBUG_TAG, msg);
    }

    public static void warn(String msg){
        Log.w(DEBUG_TAG, msg);
    }

    public static void error(String msg){
        Log.e(DEBUG_TAG, msg);
    }

    /**
     * Joins the message and the full stack trace into a single error log entry.
     */
    public static void exception(String msg, Throwable throwable){
        StringBuilder builder = new StringBuilder(msg);
        builder.append("\n");
        builder.append(Log.getStackTraceString(throwable));
        Log.e(DEBUG_TAG, builder.toString());
    }

    /**
     * Returns versionName with every ".9999" removed, for example 6.2.9999 becomes 6.2, and an
     * empty string when the package info or its versionName is missing.
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = null;
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            info = manager.getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            Tools.exception("getAppVersion exception", e);
        }

        if (info != null && info.versionName != null) {
            return info.versionName.replace(".9999","");
        }

        return "";
    }

    /**
     * Process names ending in recoveryModel are checked first; those processes are killed only
     * when self is true, and the caller is spared. Other processes named with the package prefix
     * are killed, except the caller. Example: package p with p (pid 10) and p:recoveryModel (pid
     * 20), called from pid 20. With self false only 10 is killed; with self true it kills 10, then
     * 20 itself.
     */
    public static void killRecoveryProcesses(Context context, boolean self){
        String mainProcessName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

        int curPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess:list)  {
            if (appProcess.processName.endsWith("recoveryModel")) {
                if (self && appProcess.pid != curPid){
                    Process.killProcess(appProcess.pid);
                }
            } else if (appProcess.processName.startsWith(mainProcessName)) {
                if (appProcess.pid == curPid) continue;
                debug("kill process:" + appProcess.processName + " pid:" + appProcess.pid);
                Process.killProcess(appProcess.pid);//杀死该应用进程
            }
        }
        if(self){
            Process.killProcess(curPid);//杀死自己
        }
    }

    /**
     * Resolves recovery/download under the external cache directory and creates it with its
     * parents when absent; the mkdirs result is not checked, so the returned directory may still
     * not exist.
     */
    public static File getDownloadDir(Context context) {
        File dir = new File(context.getExternalCacheDir() + "/recovery/download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A null activity makes this a no-op.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity == null) {
            return;
        }

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Uses ContextCompat when runtime permissions apply, otherwise PermissionChecker, which can
     * also report app-op denial. Any result other than PERMISSION_GRANTED, and a null context,
     * gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }

        int result = -1;

        if (Tools.isRuntimePermissionSupported(context)) {
            result = ContextCompat.checkSelfPermission(context, permission);
        } else {
            result = PermissionChecker.checkSelfPermission(context, permission);
        }

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (result == PackageManager.PERMISSION_DENIED) {
            return false;
        }

        return false;
    }

    /**
     * If getMessageQueue fails, it scans every declared Looper field for the first non-null
     * MessageQueue value. The first field that cannot be read stops the scan, and the method then
     * returns null.
     */
    public static MessageQueue findMessageQueue(Looper looper){
        MessageQueue queue = getMessageQueue(looper);
        if (queue != null){
            return queue;
        }
        try{
            Class<?> looperClass = Class.forName("android.os.Looper");
            Field[] fields = looperClass.getDeclaredFields();
            for (Field field : fields){
                try {
                    field.setAccessible(true);
                    Object object = field.get(looper);
                    if (object != null && object instanceof MessageQueue) {
                        return (MessageQueue) object;
                    }
                } catch (Throwable t) {
                    debug("MessageQueue not found!");
                    break;
                }
            }
        } catch (Throwable e){
            debug("MessageQueue not found!");
        }
        return null;
    }

    /** 应用默认的网关实例 */
    public static Mtop getMtopInstance() {
        // Builds the instance from the Application that XModuleCenter holds.
        return Mtop.instance(XModuleCenter.getApplication());
    }
}
