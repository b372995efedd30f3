// Stand-in for the analytics SDK's device Constants.
package com.alibaba.analytics.core.device;

public class Constants {
    public static final String GLOBAL_PERSISTENT_CONFIG_DIR = "com.alibaba.analytics";
}
