// Stand-in for the utdid SDK's IntUtils: an int as 4 big-endian bytes.
package com.ta.utdid2.android.utils;

public class IntUtils {
    public static byte[] getBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
