/*
 * Samples the current process's memory, battery level and CPU share, then hands them to a
 * listener. capture() waits 150 ms on the Handler and then runs collectPerformance in an
 * AsyncTask. collectPerformance reads total PSS through ActivityManager and battery percent
 * through BatteryManager. For the CPU share it reads /proc/stat and /proc/<pid>/stat 200 ms apart,
 * using Process.readProcFile through reflection. The listener is called on the AsyncTask's
 * background thread, and each reader method logs a failure and returns zero instead of throwing.
 */
package com.taobao.taopai.tracking;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Handler;

import com.taobao.taopai.business.session.DefaultSessionClient;
import com.taobao.tixel.logging.Log;

import java.lang.reflect.Method;

public class PerformanceCapturer {
    private static final String TAG = "Tracking";

    private BatteryManager batteryManager;
    private Context mContext;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so construction
     * must happen on a Looper thread, and capture's delay runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Indices into the long array filled by readProcFile. Only PROC_OUT_LONG fields are stored, in
     * order, so utime and stime, the third and fourth such fields of PROCESS_STATS_FORMAT, land at
     * 2 and 3.
     */
    static final int PROCESS_STAT_UTIME = 2;
    static final int PROCESS_STAT_STIME = 3;

    /**
     * Field flags passed to readProcFile. 32 is the space character used as the field terminator.
     */
    public static final int PROC_SPACE_TERM = 32;
    public static final int PROC_PARENS = 0x200;
    public static final int PROC_OUT_LONG = 0x2000;
    public static final int PROC_COMBINE = 0x100;

    /**
     * The first entry has no PROC_OUT_LONG, so the line's leading label is skipped, and
     * PROC_COMBINE treats the run of spaces after it as one separator. The seven fields after it
     * fill the seven slots in readSystemCpuTime.
     */
    private static final int[] SYSTEM_CPU_FORMAT = new int[]{
            PROC_SPACE_TERM | PROC_COMBINE,
            PROC_SPACE_TERM | PROC_OUT_LONG, // 1: user time
            PROC_SPACE_TERM | PROC_OUT_LONG, // 2: nice time
            PROC_SPACE_TERM | PROC_OUT_LONG, // 3: sys time
            PROC_SPACE_TERM | PROC_OUT_LONG, // 4: idle time
            PROC_SPACE_TERM | PROC_OUT_LONG, // 5: iowait time
            PROC_SPACE_TERM | PROC_OUT_LONG, // 6: irq time
            PROC_SPACE_TERM | PROC_OUT_LONG, // 7: softirq time
    };

    /**
     * Fifteen fields, of which only four are stored. PROC_PARENS on the second field reads it as a
     * parenthesised name, so spaces inside it do not split fields.
     */
    private static final int[] PROCESS_STATS_FORMAT = new int[]{
            PROC_SPACE_TERM,
            PROC_SPACE_TERM | PROC_PARENS,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM | PROC_OUT_LONG,   // 10: minor faults
            PROC_SPACE_TERM,
            PROC_SPACE_TERM | PROC_OUT_LONG,   // 12: major faults
            PROC_SPACE_TERM,
            PROC_SPACE_TERM | PROC_OUT_LONG,   // 14: utime
            PROC_SPACE_TERM | PROC_OUT_LONG    // 15: stime
    };


    public PerformanceCapturer(DefaultSessionClient defaultSessionClient) {
        // The application context is kept for getProcessMemory. The battery service comes from the
        // session's own context.
        mContext = defaultSessionClient.getContext().getApplicationContext();
        batteryManager = (BatteryManager) defaultSessionClient.getContext().getSystemService(Context.BATTERY_SERVICE);
    }


    /**
     * Blocks the calling thread for 200 ms, which is why it is only reached from the background
     * task. Example: the process gains 30 ticks while the system total gains 400, giving 100 * 30
     * / 400 = 7.5 percent.
     */
    private float measureCpuUsage() {
        try {
            long beforeSystemTime = readSystemCpuTime();
            long beforeProcessTime = readProcessCpuTime();
            Thread.sleep(200);
            long afterSystemTime = readSystemCpuTime();
            long afterProcessTime = readProcessCpuTime();
            long systemTimeDelta = afterSystemTime - beforeSystemTime;
            float mCPUUsage = 0;
            // A zero system delta, which also happens when both system reads fail and return 0,
            // yields 0 rather than a division by zero.
            if (systemTimeDelta != 0) {
                mCPUUsage = (100f * (afterProcessTime - beforeProcessTime)) / systemTimeDelta;
            }
            return mCPUUsage;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return 0;
        }
    }

    private void collectPerformance(OnPerformanceListener listener) {
        //memory
        long[] aRawlongs = getProcessMemory(mContext, android.os.Process.myPid());

        // Total PSS is in kilobytes, so dividing by 1024 gives megabytes; 153600 becomes 150.0.
        float memory = aRawlongs[2] * 1.0f / 1024;

        // battery
        int batteryRemain = 0;
        // getIntProperty and BATTERY_PROPERTY_CAPACITY need API 21, so older devices report 0.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            batteryRemain = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        // CPU usage
        float cpuUsage = measureCpuUsage();
        PerformanceInfo info = new PerformanceInfo();
        info.memory = memory;
        info.batteryRemain = batteryRemain;
        info.cpuUsage = cpuUsage;
        if (null != listener) {
            listener.onComplete(info);
        }
    }

    private long readSystemCpuTime() {
        try {
            // One slot per stored field. Their sum, user + nice + sys + idle + iowait + irq +
            // softirq, is the total CPU time since boot.
            long[] regulatoryInfo = new long[7];
            Method method = android.os.Process.class.getMethod("readProcFile", String.class, int[].class, String[].class, long[].class, float[].class);
            method.setAccessible(true);
            boolean ret = (boolean) method.invoke(null, "/proc/stat", SYSTEM_CPU_FORMAT,
                    null, regulatoryInfo, null);
            // readProcFile reports a failed read by returning false.
            if (!ret) {
                return 0l;
            }
            return regulatoryInfo[0] + regulatoryInfo[1] + regulatoryInfo[2] + regulatoryInfo[3] + regulatoryInfo[4] + regulatoryInfo[5] + regulatoryInfo[6];
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return 0l;
        }
    }

    /**
     * The anonymous AsyncTask holds a reference to this capturer until collectPerformance
     * finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public void capture(final OnPerformanceListener listener) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        collectPerformance(listener);
                        return null;
                    }
                }.execute();
            }
        }, 150);
    }


    /**
     * Builds the internal PowerProfile class by reflection and asks it for the battery capacity.
     * Any failure returns 0, widened to 0.0.
     */
    public double readBatteryCapacity(Context context) {
        try {
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
            return (double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity").invoke(powerProfile);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return 0l;
        }

    }

    /**
     * @return  array[0] dalvik   array[1] native  array[2] total pss
     */
    public long[] getProcessMemory(Context ctx, int pid) {
        // The new array is zero-filled, so a negative pid or a caught failure returns all zeros.
        long[] aRawlongs = new long[3];
        if (pid >= 0) {
            try {
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                Debug.MemoryInfo[] aMInfos = am.getProcessMemoryInfo(new int[]{pid});
                Debug.MemoryInfo mInfo = aMInfos[0];
                aRawlongs[0] = mInfo.dalvikPss;
                aRawlongs[1] = mInfo.nativePss;
                aRawlongs[2] = mInfo.getTotalPss();
            } catch (Throwable e) {
                Log.e(TAG, "", e);
            }
        } else {
            aRawlongs[0] = 0;
            aRawlongs[1] = 0;
            aRawlongs[2] = 0;
        }
        return aRawlongs;
    }

    public long readProcessCpuTime() {
        try {
            long[] regulatoryInfo = new long[4];
            // Reads this process's own stat file, built from its own pid.
            String appIndexFilePath = "/proc/" + android.os.Process.myPid() + "/stat";
            Method method = android.os.Process.class.getMethod("readProcFile", String.class, int[].class, String[].class, long[].class, float[].class);
            method.setAccessible(true);

            boolean ret = (boolean) method.invoke(null, appIndexFilePath, PROCESS_STATS_FORMAT,
                    null, regulatoryInfo, null);
            if (!ret) {
                return 0;
            }
            // Adds user-mode and kernel-mode time from the slots named by the constants above.
            return regulatoryInfo[PROCESS_STAT_STIME] + regulatoryInfo[PROCESS_STAT_UTIME];
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return 0;
        }
    }


    public interface OnPerformanceListener {
        void onComplete(PerformanceInfo performanceInfo);
    }

    /**
     * memory is in megabytes and cpuUsage in percent. collectPerformance sets only memory,
     * batteryRemain and cpuUsage, so memoryIncrement and batteryCapacity keep their default zero.
     */
    public static class PerformanceInfo {

        public float memory;
        public float memoryIncrement;
        public int batteryRemain;        // remaining battery capacity in percent
        public double batteryCapacity;
        public float cpuUsage;

        @Override
        public String toString() {
            return "PerformanceInfo{" +
                    "memory=" + memory +
                    ", memoryIncrement=" + memoryIncrement +
                    ", batteryRemain=" + batteryRemain +
                    ", batteryCapacity=" + batteryCapacity +
                    ", cpuUsage=" + cpuUsage +
                    '}';
        }
    }
}
