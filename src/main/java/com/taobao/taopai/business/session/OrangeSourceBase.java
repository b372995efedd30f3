/*
 * Adapts OrangeConfig into a name-to-value lookup: apply reads the named key from one namespace,
 * "taopai" unless another is given, passing null as the default value.
 */
package com.taobao.taopai.business.session;

import com.taobao.orange.OrangeConfig;
import com.taobao.tixel.api.function.Function;

class OrangeSourceBase implements Function<String,String> {

    public static final String DEFAULT_NAMESPACE = "taopai";

    private final OrangeConfig config;
    private final String namespace;

    public OrangeSourceBase() {
        this(OrangeConfig.getInstance());
    }

    public OrangeSourceBase(OrangeConfig config) {
        this(config, DEFAULT_NAMESPACE);
    }

    public OrangeSourceBase(OrangeConfig config, String namespace) {
        this.config = config;
        this.namespace = namespace;
    }

    @Override
    public String apply(String name) {
        return getConfigValue(name);
    }

    public String getConfigValue(String name) {
        return config.getConfig(namespace, name, null);
    }
}
