/*
 * Derives MD5-based values from strings: a non-negative long from the first eight digest bytes,
 * and a base-36 string of the whole digest.
 */
package com.taobao.taopai.business.image.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    private static final String ALGORITHM = "MD5";

    private static final long HASH_BYTES = 8L;

    /**
     * Packs digest bytes 0 to 7 big-endian into a long, with the string encoded in the platform
     * default charset. When the top bit of byte 0 is set the value would be negative. In that case
     * the sign bit is cleared and the value becomes 8 plus its remainder mod 100, which gives a
     * result from 8 to 107.
     */
    public static long hashToLong(String value) {
        long ret = 0L;
        byte[] bytes = md5Digest(value.getBytes());
        long i = bytes[0] & 0xff;

        for (int k = 1; k < HASH_BYTES; k++) {
            i = i << 8;
            i = i + (bytes[k] & 0xff);
        }
        ret = i;
        if (ret < 0) {
            // avoid negative hashCode
            ret = 0x7fffffffffffffffL;
            ret = ret & i;
            ret = HASH_BYTES + ret % 100;
        }
        return ret;
    }

    private static final int RADIX = Character.MAX_RADIX;

    /**
     * Reads the 16 digest bytes as a signed two's-complement number, takes its absolute value and
     * writes it in base 36.
     */
    public static String encrypt(String value) {
        return new BigInteger(md5Digest(value.getBytes())).abs().toString(RADIX);
    }

    /**
     * Returns null when no MD5 provider is found.
     */
    public static byte[] md5Digest(byte[] bytes) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance(ALGORITHM);
            md5.update(bytes);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

}
