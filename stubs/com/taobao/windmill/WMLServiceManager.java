// Stand-in for the Windmill mini-app SDK, which can't be had: d() registers the implementation
// class of a service.
package com.taobao.windmill;

import java.util.HashMap;
import java.util.Map;

public class WMLServiceManager {

    private static final Map<Class<?>, Class<?>> SERVICES = new HashMap<>();

    public static synchronized <T> void d(Class<T> service, Class<? extends T> impl) {
        SERVICES.put(service, impl);
    }
}
