package com.taobao.taopai.engine;

/**
 * Loads the engine's native libraries by name, from the app's own library directory.
 */
public class LibraryLoader {
    public static void loadLibrary(String name) throws UnsatisfiedLinkError {
        System.loadLibrary(name);
    }
}
