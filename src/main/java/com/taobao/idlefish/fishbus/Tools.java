/*
 * Writes android log lines under one tag, and finds the current process's name by matching its pid
 * among the running processes that ActivityManager lists.
 */
package com.taobao.idlefish.fishbus;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging and process helpers of the bus.
 */
class Tools {
    private static final String TAG = "FishBus";

    static void debug(String msg) {
        Log.d(TAG, msg);
    }

    static void warn(String msg) {
        Log.w(TAG, msg);
    }

    static void exception(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    static String getStackTrace(Throwable tr) {
        StringWriter writer = new StringWriter();
        // Prints the trace into an in-memory writer and returns that as text.
        tr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // The fallback covers a missing manager, a null list and a pid not found; in each of these
        // cases isMainProcess reports true.
        return context.getPackageName();
    }

    /**
     * The main process is the one named after the package.
     */
    static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }
}
