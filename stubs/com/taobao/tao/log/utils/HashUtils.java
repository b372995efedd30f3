// Stand-in for TLog's HashUtils: the lower-case hex digest of a string's UTF-8 bytes.
package com.taobao.tao.log.utils;

import java.security.MessageDigest;

public class HashUtils {
    public static String hash(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
