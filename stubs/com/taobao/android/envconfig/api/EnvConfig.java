// Stand-in for the env-config SDK's EnvConfig (com.taobao.android.envconfig.api): hands out the
// configuration object of the environment the app was built for. Here every build is built for
// the type it is asked for, made once and kept.
package com.taobao.android.envconfig.api;

import java.util.HashMap;
import java.util.Map;

public class EnvConfig {

    private static final Map<Class<?>, Object> CONFIGS = new HashMap<>();

    public static synchronized Object e(Class<?> type) {
        Object config = CONFIGS.get(type);
        if (config == null) {
            try {
                config = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no env config for " + type.getName(), e);
            }
            CONFIGS.put(type, config);
        }
        return config;
    }
}
