// Stand-in for the TLog protocol's Base64: hands on to android.util.Base64 (no line wraps).
package com.taobao.android.tlog.protocol.utils;

public class Base64 {
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
    }

    public static String encodeBase64String(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
