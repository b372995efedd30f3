// Stand-in for the device evaluator SDK's hardware grading (com.ali.alihadeviceevaluator.AliHAHardware):
// grades the device by its total memory, read from /proc/meminfo.
package com.ali.alihadeviceevaluator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AliHAHardware {

    public static final int DEVICE_LEVEL_HIGH = 0;
    public static final int DEVICE_LEVEL_MEDIUM = 1;
    public static final int DEVICE_LEVEL_LOW = 2;

    private static final long GB = 1024L * 1024L * 1024L;

    private static final AliHAHardware INSTANCE = new AliHAHardware();

    public static class MemoryInfo {
        /**
         * total memory in bytes, 0 when unknown
         */
        public long totalMemory;
        /**
         * 0 high, 1 medium, 2 low
         */
        public int deviceLevel;
    }

    public static AliHAHardware getInstance() {
        return INSTANCE;
    }

    /**
     * At least 6 GB is high, at least 3 GB medium, anything less or unknown low.
     */
    public MemoryInfo getMemoryInfo() {
        MemoryInfo info = new MemoryInfo();
        info.totalMemory = readTotalMemory();
        if (info.totalMemory >= 6 * GB) {
            info.deviceLevel = DEVICE_LEVEL_HIGH;
        } else if (info.totalMemory >= 3 * GB) {
            info.deviceLevel = DEVICE_LEVEL_MEDIUM;
        } else {
            info.deviceLevel = DEVICE_LEVEL_LOW;
        }
        return info;
    }

    private static long readTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while (null != (line = reader.readLine())) {
                if (line.startsWith("MemTotal:")) {
                    String[] fields = line.trim().split("\\s+");
                    return Long.parseLong(fields[1]) * 1024L;
                }
            }
        } catch (IOException | RuntimeException e) {
            // unknown
        }
        return 0;
    }
}
