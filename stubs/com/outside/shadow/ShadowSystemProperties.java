package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the property lookup of libtaopai-jni (com.taobao.tixel.android.os.SystemProperties):
 * reads the platform's system properties, which Robolectric serves from its build.prop.
 */
@Implements(className = "com.taobao.tixel.android.os.SystemProperties", isInAndroidSdk = false)
public class ShadowSystemProperties {
    @Implementation
    protected static String nGet(String name) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                .getMethod("get", String.class)
                .invoke(null, name);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
