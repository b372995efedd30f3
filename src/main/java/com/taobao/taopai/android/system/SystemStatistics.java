/*
 * Reads per-core CPU frequency values from the Linux sysfs cpufreq files.
 */
package com.taobao.taopai.android.system;

import com.taobao.tixel.io.FileContent;

public class SystemStatistics {

    public static final String CPU_SCALING_CUR_FREQ = "/cpufreq/scaling_cur_freq";
    public static final String CPU_SCALING_MIN_FREQ = "/cpufreq/scaling_min_freq";
    public static final String CPU_SCALING_MAX_FREQ = "/cpufreq/scaling_max_freq";

    /**
     * The name constants are appended to the core directory: cpu 2 with CPU_SCALING_CUR_FREQ reads
     * /sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq; defaultValue is passed to
     * FileContent.readLong as its fallback.
     */
    public static long readCpuValue(int cpu, String name, long defaultValue) {
        return FileContent.readLong("/sys/devices/system/cpu/cpu" + cpu + name, defaultValue);
    }

}
