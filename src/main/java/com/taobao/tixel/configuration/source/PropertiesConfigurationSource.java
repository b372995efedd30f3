/*
 * Exposes a Properties object as a key-to-string lookup function, loading it through the given
 * Callable on first use. The load runs under the instance lock. A loader that throws or returns
 * null leaves an empty Properties, so lookups return null and the loader is not called again.
 */
package com.taobao.tixel.configuration.source;

import com.taobao.tixel.api.function.Function;

import java.util.Properties;
import java.util.concurrent.Callable;

public class PropertiesConfigurationSource implements Function
{
    private final Callable<Properties> loader;

    private Properties mProperties;

    public PropertiesConfigurationSource(Callable<Properties> loader)
    {
        this.loader = loader;
    }

    private void ensureLoaded()
    {
        synchronized (this) {
            if (null == this.mProperties) {
                try {
                    this.mProperties = loader.call();
                }
                catch (Exception ignored) {
                }
                if (null == this.mProperties) {
                    this.mProperties = new Properties();
                }
            }
        }
    }

    @Override
    public Object apply(Object key)
    {
        return this.lookup((String)key);
    }

    /**
     * Every lookup triggers the lazy load first; a missing key returns null.
     */
    public String lookup(String key)
    {
       this.ensureLoaded();
       return this.mProperties.getProperty(key);
    }
}
