/*
 * Sends a device description to a Tracker at most once per key and version, and remembers what was
 * sent in private SharedPreferences. reportWhenChanged compares the stored value for the key with
 * the SDK prefix joined to the given version. Only when they differ does it run the callable on an
 * AsyncTask, log the JSON and store the new value. report uses the OS incremental build as the
 * version. Any failure goes to the tracker and leaves the stored value unchanged, so a later call
 * tries again.
 */
package com.taobao.tixel.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

import com.taobao.taopai.tracking.Tracker;

import java.util.Objects;
import java.util.concurrent.Callable;

public class DeviceReportSupport {

    private static final String SHARED_PREFS_NAME = "tixel-device-report";

    static void reportWhenChanged(
            @NonNull Context context,
            @NonNull Tracker tracker,
            @NonNull String key,
            @NonNull String version,
            @NonNull Callable<String> callable
    ) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        String lastVersion = sharedPreferences.getString(key, null);

        //  do nothing when previously report and version matches.
        // the stored version is prefixed with the sdk version
        String fullVersion = "6.21.0.1-live" + "|" + version;
        if (!Objects.equals(lastVersion, fullVersion)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... ignored) {
                    try {
                        // The JSON is built here on the background thread, so heavy callables
                        // never run on the caller's thread or when nothing changed.
                        String json = callable.call();
                        tracker.logEvent(key, json);
                        // persist into sharedPrefs
                        sharedPreferences.edit().putString(key, fullVersion).apply();
                    } catch (Throwable throwable) {
                        tracker.reportThrowable(throwable);
                    }
                    return null;
                }
            }.execute(new Void[0]);
        }
    }

    static void report(
            @NonNull Context context,
            @NonNull Tracker tracker,
            @NonNull String key,
            @NonNull Callable<String> callable
    ) {
        reportWhenChanged(context, tracker, key, Build.VERSION.INCREMENTAL, callable);
    }
}
