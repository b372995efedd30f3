// Stand-in for the audid SDK's ByteUtils: big-endian bytes to an unsigned number.
package com.ta.audid.utils;

public class ByteUtils {
    public static long toLong(byte[] bytes) {
        long v = 0;
        for (byte b : bytes) {
            v = (v << 8) | (b & 0xff);
        }
        return v;
    }
}
