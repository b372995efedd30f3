/*
 * Reads a crash counter from private preferences at startup. Once the counter reaches
 * SAFE_MODE_CRASHES, it clears the download cache and starts RecoveryService with an
 * update-version request. It then installs a process-wide uncaught-exception handler that bumps
 * the same counter and reports the stack trace. It also posts a main-thread task that zeroes the
 * counter after STABLE_MILLIS. Launches share the counter only through the preferences file, so a
 * crash before init runs is never counted.
 */
package com.taobao.idlefish.recovery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 崩溃恢复：counts launches that end in a crash. After SAFE_MODE_CRASHES of them in a row the next
 * launch starts in safe mode: the download cache is cleared and RecoveryService checks for a newer
 * version. A launch that lives STABLE_MILLIS resets the count.
 */
public class FishRecovery {

    static final String PREFS = "fish_recovery";
    static final String KEY_CRASHES = "continuous_crashes";
    static final int SAFE_MODE_CRASHES = 3;
    static final long STABLE_MILLIS = 10 * 1000;

    public static void init(final Application app) {
        final SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Checked before the new handler is installed, so the count covers only earlier launches;
        // after 3 crashed launches in a row, 3 >= 3 and this launch enters safe mode.
        if (prefs.getInt(KEY_CRASHES, 0) >= SAFE_MODE_CRASHES) {
            Tools.warn("continuous crashes, enter safe mode");
            Tools.clearDownloadCache(app);
            RecoveryArgs args = new RecoveryArgs();
            args.action = RecoveryArgs.ACTION_UPDATE_VERSION;
            Intent intent = new Intent(app, RecoveryService.class);
            intent.setAction(ModelArgs.MODEL_ACTION_CHECK_UPGRADE);
            intent.putExtra(ModelArgs.RECOVERY_ARGS_KEY, args);
            // If the service cannot be started, the error is logged and startup goes on.
            try {
                app.startService(intent);
            } catch (Throwable t) {
                Tools.exception("start RecoveryService exception", t);
            }
        }

        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    // commit, unlike apply, writes synchronously, so the increment reaches disk
                    // before the process dies.
                    prefs.edit().putInt(KEY_CRASHES, prefs.getInt(KEY_CRASHES, 0) + 1).commit();
                    Tools.reportCrashData(app, Log.getStackTraceString(ex));
                } catch (Throwable ignore) {
                } finally {
                    // Runs in finally, so the handler that was installed before still gets the
                    // crash even if counting or reporting throws.
                    if (previous != null) {
                        previous.uncaughtException(thread, ex);
                    }
                }
            }
        });

        // A launch that survives ten seconds on the main looper resets the counter to 0; a crash
        // before then leaves it raised.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                prefs.edit().putInt(KEY_CRASHES, 0).apply();
            }
        }, STABLE_MILLIS);
    }
}
