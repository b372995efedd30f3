package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the loading of the media library's native libraries
 * (com.taobao.taopai.engine.EngineModule: c++_shared, tbffmpeg, taopai-jni). Their natives are the
 * shadows of this package, so there is nothing to load: the names asked for are only recorded.
 */
@Implements(className = "com.taobao.taopai.engine.EngineModule", isInAndroidSdk = false)
public class ShadowEngineModule {

    private static final java.util.Set<String> LOADED = java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<String>());

    @Implementation
    protected static void initialize(String... libs) {
        LOADED.add("c++_shared");
        LOADED.add("tbffmpeg");
        for (String lib : libs) {
            LOADED.add(lib);
        }
    }

    public static boolean isLoaded(String lib) {
        return LOADED.contains(lib);
    }
}
