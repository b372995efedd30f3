/*
 * Reads the identifier through reflection on a system id-provider class, which the constructor
 * looks up and caches in static fields. If the class, instance or method can't be obtained, those
 * fields stay null and getOAID returns null.
 */
package com.alibaba.openid;

import android.content.Context;

import java.lang.reflect.Method;

class XiaomiDeviceIdSupplier implements IDeviceIdSupplier {

    private static Class<?> providerClass = null;
    private static Object idProvider = null;
    private static Method getOaidMethod = null;

    public XiaomiDeviceIdSupplier() {
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            idProvider = providerClass.newInstance();
            getOaidMethod = providerClass.getMethod("getOAID", Context.class);

        } catch (Exception e) {}
    }

    private static String invokeOaid(Context context, Method method) {
        if (idProvider == null || method == null) {
            return null;
        }
        try {
            // A null result or any reflection failure gives null; a non-String result raises
            // ClassCastException, which is also caught and turned into null.
            Object tmp = method.invoke(idProvider, context);
            if (tmp == null) {
                return null;
            }
            return (String)tmp;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getOAID(Context context) {
        return invokeOaid(context, getOaidMethod);
    }
}
