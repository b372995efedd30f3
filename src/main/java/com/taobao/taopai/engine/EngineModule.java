/*
 * Loads the engine's native libraries. Two shared dependencies load first, each through
 * LibraryLoader with System.loadLibrary as a fallback, and then the requested libraries load in
 * the order given. initializeSafely logs any failure instead of throwing it.
 */
package com.taobao.taopai.engine;

import com.taobao.tixel.logging.Log;

public class EngineModule {
    private static final String TAG = "TPEngine";

    public static void initializeSafely() {
        try {
            initialize();
        } catch (Throwable t) {
            Log.e(TAG, "", t);
        }
    }

    public static void initialize() throws UnsatisfiedLinkError {
        initialize("taopai-jni");
    }

    /**
     * The two dependencies always load before any entry in libs. A failure in a fallback load or
     * in any lib propagates, and the libs after it are not loaded; an empty libs loads only the
     * dependencies.
     */
    public static void initialize(String... libs) throws UnsatisfiedLinkError {
        try {
            LibraryLoader.loadLibrary("c++_shared");
        } catch (Throwable t) {
            System.loadLibrary("c++_shared");
        }
        try {
            LibraryLoader.loadLibrary("tbffmpeg");
        } catch (Throwable t) {
            System.loadLibrary("tbffmpeg");
        }

        for (String lib : libs) {
            System.loadLibrary(lib);
        }
    }
}
