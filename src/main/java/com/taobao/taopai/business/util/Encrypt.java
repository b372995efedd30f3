/*
 * Returns the MD5 digest of a string's default-charset bytes as lowercase hex, 32 characters for
 * the 16 digest bytes. Null or empty input gives "", and if MD5 is unavailable the input itself is
 * returned.
 */
package com.taobao.taopai.business.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {
    public static String md5(String data) {
        if (!TextUtils.isEmpty(data))
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] digest = md.digest(data.getBytes());

                String hash = "";
                for (byte aDigest : digest) {
                    String hex = Integer.toHexString(0xff & aDigest);
                    // The leading zero keeps every byte at two hex digits.
                    if (hex.length() == 1) {
                        hex = '0' + hex;
                    }
                    hash += hex;
                }
                return hash;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return data;
            }
        return "";
    }
}
