package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.taobao.tixel.android.jni.ObjectFactory (libtaopai-jni):
 * keeps the factory instance that native code makes its objects through.
 */
@Implements(className = "com.taobao.tixel.android.jni.ObjectFactory", isInAndroidSdk = false)
public class ShadowObjectFactory {
    private static volatile Object instance;

    public static Object getInstance() {
        return instance;
    }

    @Implementation
    protected static void nClassInitialize(com.taobao.tixel.android.jni.ObjectFactory factory) {
        instance = factory;
    }
}
