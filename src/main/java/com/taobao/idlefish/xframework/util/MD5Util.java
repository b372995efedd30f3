package com.taobao.idlefish.xframework.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes, or null when the text is null. */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
