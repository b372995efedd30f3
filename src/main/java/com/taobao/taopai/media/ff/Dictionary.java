/*
 * Wraps a native key/value options dictionary behind a long pointer: the constructor allocates it,
 * typed setters store string, integer, size and rational values, and parseString fills it from one
 * text of key/value pairs. Each setter checks the pointer first and throws IllegalStateException
 * after close, and each native result code is returned unchanged. The pointer field is
 * package-visible so CodecContext.open can read it.
 */
package com.taobao.taopai.media.ff;

import java.io.Closeable;

public final class Dictionary implements Closeable {
    public final static String DEFAULT_KEY_VALUE_SEP = "=";
    public final static String DEFAULT_PAIRS_SEP = ":";

    private static native long nInitialize();
    private static native void nDispose(long dictPtr);
    private static native int nSet(long dictPtr, String key, String value);
    private static native int nSetI(long dictPtr, String key, long value);
    private static native int nSetSize(long dictPtr, String key, int width, int height);
    private static native int nSetRational(long dictPtr, String key, int num, int den);
    private static native int nParseString(long dictPtr, String key, String kvSep, String logSep);

    /* state */
    long nPtr;

    public Dictionary() {
        this.nPtr = nInitialize();
    }

    private void checkAlive() {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
    }

    public int set(String key, String value) {
        checkAlive();
        return nSet(nPtr, key, value);
    }

    public int setInt(String key, long value) {
        checkAlive();
        return nSetI(nPtr, key, value);
    }

    public int setSize(String key, int width, int height) {
        checkAlive();
        return nSetSize(nPtr, key, width, height);
    }

    public int setRational(String key, int num, int den) {
        checkAlive();
        return nSetRational(nPtr, key, num, den);
    }

    /**
     * With the default separators a string such as "g=30:bf=0" holds two pairs.
     */
    public int parseDefault(String string) {
        return this.parseString(string, DEFAULT_KEY_VALUE_SEP, DEFAULT_PAIRS_SEP);
    }

    public int parseString(String string, String keyValueSep, String pairsSep) {
        checkAlive();

        // Null arguments are rejected here with NullPointerException before they reach native
        // code.
        if (string == null) throw new NullPointerException();
        if (keyValueSep == null) throw new NullPointerException();
        if (pairsSep == null) throw new NullPointerException();

        return nParseString(nPtr, string, keyValueSep, pairsSep);
    }

    /**
     * Frees the native dictionary at most once; finalize calls this too, so an explicit close
     * followed by finalization is harmless.
     */
    public void close() {
        if (0L != nPtr) {
            nDispose(nPtr);
            nPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        close();
    }
}
