/*
 * Debug helpers that join any number of values into one space-separated string and send it to the
 * Android log, a toast, or a line appended to a file. Two kinds of timer are kept. logStart and
 * logEnd share one static start time. startTimer and stopTimer keep per-type state in the static
 * timers map and add up elapsed time until the configured number of stops is reached. Each
 * stopTimer for a type needs an earlier startTimer to set its last_time.
 */
package com.taobao.ju.track.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LogUtil {

    private static final String LAST_TIME_KEY = "last_time";
    private static final String TOTAL_TIME_KEY = "total_time";
    private static final String PRINT_INTERVAL_KEY = "print_interval";
    private static final String TIMES_KEY = "times";
    private static final String TAG = "LogUtil";
    private static final boolean isDebug = true;
    /**
     * Keyed by timer type; each value holds last_time, total_time, print_interval and times,
     * written by startTimer and read back by stopTimer.
     */
    private static Map<String, Map> timers = new HashMap();
    private static long startTime = 0;

    public LogUtil() {
    }

    /**
     * Each argument is followed by one space, so joinArgs("a", 1) yields "a 1 ", and a null args
     * array gives an empty string.
     */
    private static String joinArgs(Object... args) {
        StringBuffer sb = new StringBuffer();
        if (args != null) {
            Object[] argArray = args;
            int count = args.length;

            for (int i = 0; i < count; ++i) {
                Object arg = argArray[i];
                sb.append(arg).append(" ");
            }
        }

        return sb.toString();
    }

    public static void showToast(Context ctx, Object... args) {
        Toast.makeText(ctx, joinArgs(args), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null for an empty path. If the file is missing it tries to create it; with isRetry
     * it first creates missing parent directories and then tries once more, rethrowing a second
     * failure.
     */
    private static File createFile(String filePath, boolean isRetry) throws IOException {
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }

        if (file != null && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                if (isRetry) {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }

                    try {
                        file.createNewFile();
                    } catch (IOException retryError) {
                        throw retryError;
                    }
                } else {
                    throw e;
                }
            }
        }

        return file;
    }

    public static void startTimer(String type, long printInterval, Object... args) {
        // Only the first call for a type sets the interval and zeroes the counters. Later calls
        // just reset last_time, so a changed printInterval is ignored until stopTimer clears the
        // entry.
        Map<String, Object> map = timers.get(type);
        if (map == null) {
            map = new HashMap();
            map.put("total_time", 0L);
            map.put("print_interval", printInterval);
            map.put("times", 0L);
            timers.put(type, map);
        }

        (map).put("last_time", System.currentTimeMillis());
    }

    public static void debug(String tag, Object... args) {
        if (isDebug) {
            Log.d(TAG, tag + "  " + joinArgs(args));
        }

    }

    public static void logToFile(String path, String tag, Object... args) {
        appendToFile(path, tag, args);
    }

    /**
     * A creation failure is printed and leaves file null, so nothing is written. The writer opens
     * in append mode and is closed in finally even if the write throws.
     */
    private static void appendToFile(String path, String tag, Object... args) {
        File file = null;

        try {
            file = createFile(path, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (file != null) {
            try {
                BufferedWriter buffer = new BufferedWriter(new FileWriter(file, true));
                try {
                    buffer.append(tag + "  " + joinArgs(args));
                    buffer.newLine();
                } finally {
                    buffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void stopTimer(String type, Object... args) {
        Map map = timers.get(type);
        if (map != null) {
            long lastTime = Long.valueOf(String.valueOf(map.get("last_time")));
            long totalTime = Long.valueOf(String.valueOf(map.get("total_time")));
            totalTime += System.currentTimeMillis() - lastTime;
            map.put("total_time", totalTime);
            long printInterval = Long.valueOf(String.valueOf(map.get("print_interval")));
            long times = Long.valueOf(String.valueOf(map.get("times")));
            ++times;
            // With printInterval 3, the first two stops only store times 1 and 2. The third logs
            // total_time divided by 3 as the average and nulls the entry, so the next startTimer
            // begins a fresh round.
            if (times < printInterval) {
                map.put("times", times);
            } else {
                Log.d(TAG, type + " end " + (double) totalTime / printInterval + " " + joinArgs(args));
                timers.put(type, null);
            }

        }
    }

    /**
     * startTime is shared by every tag, so overlapping logStart calls overwrite each other and
     * logEnd measures from the latest one.
     */
    public static void logStart(String tag, Object... args) {
        startTime = System.currentTimeMillis();
        Log.d(TAG, tag + " start " + joinArgs(args));
    }

    public static void logEnd(String tag, Object... args) {
        long endTime = System.currentTimeMillis();
        Log.d(TAG, tag + " end " + (endTime - startTime) + " " + joinArgs(args));
    }
}
