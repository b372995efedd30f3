/*
 * Public entry for fetching the advertising identifier: it chooses a brand-specific supplier once
 * per process from Build.BRAND and delegates each call to it. Only the first initialize call
 * creates the supplier; later calls reuse it, or return null straight away when no supplier
 * matched.
 */
package com.alibaba.openid;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

public class OpenDeviceId {

    private static volatile IDeviceIdSupplier supplier = null;
    private static volatile boolean initialized = false;

    private static void initialize(Context context) {
        // Double-checked under the class lock; initialized stays true even when createSupplier
        // returns null, so an unsupported brand is decided once rather than on every call.
        if (supplier != null || initialized) {
            return;
        }
        synchronized (OpenDeviceId.class) {
            if (supplier != null || initialized) {
                return;
            }

            supplier = createSupplier(context);
            initialized = true;
        }
    }

    private static IDeviceIdSupplier createSupplier(Context context) {
        String manufacturer = Build.BRAND;
        // Brands are matched case-insensitively; an empty brand and brands without a supplier fall
        // through to null.
        if (!TextUtils.isEmpty(manufacturer)) {
            if (manufacturer.equalsIgnoreCase("huawei") || manufacturer.equalsIgnoreCase("honor")
                    || manufacturer.equalsIgnoreCase("华为")) {
                return new HuaweiDeviceIdSupplier();
            } else if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("小米")) {
                return new XiaomiDeviceIdSupplier();
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                return new VivoDeviceIdSupplier();
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                // no supplier for this brand
            } else if (manufacturer.equalsIgnoreCase("oneplus")) {
                // no supplier for this brand
            }
        }

        return null;
    }

    public static String getOAID(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null");
        }
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        // Refused on the main thread because a supplier may block while waiting for a service
        // connection.
        if (myLooper == mainLooper) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        initialize(context);
        if (supplier != null) {
            try {
                // Exceptions from the supplier are swallowed and reported as null.
                return supplier.getOAID(context);
            } catch (Exception e) {}
        }

        return null;
    }
}
