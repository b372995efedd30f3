// Stand-in for the TLog protocol's RandomIdUtils: a fresh random id (UUID without dashes).
package com.taobao.android.tlog.protocol.utils;

import java.util.UUID;

public class RandomIdUtils {
    public static String getRandomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
