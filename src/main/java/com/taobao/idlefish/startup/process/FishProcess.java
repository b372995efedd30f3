/*
 * Chooses and starts the per-process startup logic once the Application exists. instance resolves
 * the current process name, first from ActivityManager's running-process list and then from
 * /proc/<pid>/cmdline. On Android P and later it gives each non-main process its own WebView data
 * directory. It then maps the name to a subclass: the package name itself gives MainProcess, name
 * suffixes or a ':wml' fragment pick the other types, and anything else becomes BaseProcess. The
 * chosen object is stored where getCurrent reads it before its onCreate runs, and errors go
 * through handleException, which throws only in debuggable builds.
 */
package com.taobao.idlefish.startup.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.taobao.idlefish.startup.blink.FishBlink;

import java.io.FileInputStream;
import java.util.List;

public abstract class FishProcess {
    /**
     * Null until instance has run, and stays null if no process object could be built.
     */
    private static FishProcess current;

    protected final Application mApp;
    protected final String mName;

    protected FishProcess(Application app, String name) {
        mApp = app;
        mName = name;
    }

    public static FishProcess getCurrent() {
        return current;
    }

    /**
     * Returns null when no running entry matches the pid or the lookup throws; in a debuggable
     * build the throw propagates through handleException instead.
     */
    private static String getProcessNameByPid(Application app, int pid) {
        String processName = null;
        try {
            ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = manager
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        } catch (Throwable t) {
            handleException(app, t);
        }
        return processName;
    }

    /**
     * Reads up to 1024 bytes of the kernel's command line for the pid; trim also strips the
     * trailing NUL byte, since it is below the space character. Example: "pkg:channel\0" becomes
     * "pkg:channel".
     */
    private static String readProcessName(Application app, int pid) {
        String processName = null;
        byte[] buffer = new byte[1024];
        FileInputStream is = null;

        try {
            final String cmdFilePath = "/proc/" + pid + "/cmdline";
            is = new FileInputStream(cmdFilePath);
            int numOfRead = is.read(buffer);
            if (numOfRead > 0) {
                processName = (new String(buffer, 0, numOfRead)).trim();
            }
        } catch (Throwable t) {
            handleException(app, t);
        } finally {
            // Closing in finally releases the file descriptor even when the read fails; close
            // errors are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e) {
                }
            }
        }
        return processName;
    }

    /**
     * Android P and later refuse to share one WebView data directory between processes, so each
     * non-main process gets a suffix equal to its own name while the main process keeps the
     * default.
     */
    private static void setWebViewDataDirectorySuffix(String currentProcessName, String mainProcessName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!mainProcessName.equals(currentProcessName)) {
                WebView.setDataDirectorySuffix(currentProcessName);
            }
        }
    }

    public static void instance(Application app) {
        FishProcess process = null;

        try {
            int pid = android.os.Process.myPid();
            String processName = getProcessNameByPid(app, pid);
            if (processName == null) {
                processName = readProcessName(app, pid);
            }

            // The main process name equals the package name, which the mapping below relies on.
            String mainProcessName = app.getPackageName();

            setWebViewDataDirectorySuffix(processName, mainProcessName);

            if (mainProcessName.equals(processName)) {
                process = new MainProcess(app, processName);
            } else {
                // The suffix checks run in this order, so a name that matches several cases takes
                // the first match.
                if (processName.endsWith("channel")) {
                    process = new ChannelProcess(app, processName);
                } else if (processName.endsWith(FishBlink.CHECK_PROCESS)) {
                    // The check process prepares Blink like a channel process; FishBlink then
                    // runs the dependency check instead of the phases.
                    process = new ChannelProcess(app, processName);
                } else if (processName.endsWith("recoveryUI")) {
                    process = new RecoveryUIProcess(app, processName);
                } else if (processName.endsWith("recoveryModel")) {
                    process = new RecoveryModelProcess(app, processName);
                } else if (processName.contains(":wml")) {
                    // Every ':wml' process is given the fixed name package plus ':triver' instead
                    // of its real name, so FishBlink is prepared under that name.
                    process = new TRiverProcess(app, mainProcessName + ":triver");
                } else if (processName.endsWith("kaleidoscope")) {
                    // The class is loaded by name; if loading or construction fails, process stays
                    // null and onCreate is skipped.
                    try {
                        Class clz = Class.forName("com.taobao.idlefish.debug.kaleidoscope.KaleidoscopeProcess");
                        process = (FishProcess) clz.getDeclaredConstructor(new Class[]{Application.class, String.class}).newInstance(app, processName);
                    } catch (Throwable e) {
                    }
                } else {
                    process = new BaseProcess(app, processName);
                }
            }

            // current is set before onCreate, so code run from onCreate can already call
            // getCurrent.
            current = process;

            if (process == null) return;

            process.onCreate();
        } catch (Throwable ex) {
            handleException(app, ex);
        }
    }

    protected abstract void onCreate();

    public Application getApplication() {
        return mApp;
    }

    public String getName() {
        return mName;
    }

    /**
     * Read from the OS on each call rather than stored.
     */
    public int getPid() {
        return android.os.Process.myPid();
    }

    /**
     * Same rule as the Blink Tools helper, logging under the FishProcess tag.
     */
    public static void handleException(Application app, Throwable ex) {
        if (isDebuggable(app)) {
            throw new RuntimeException(ex);
        } else {
            Log.e("FishProcess", "onException", ex);
        }
    }

    public static boolean isDebuggable(Application app) {
        try {
            return (0 != (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (final Throwable ex) {
            return false;
        }
    }
}
