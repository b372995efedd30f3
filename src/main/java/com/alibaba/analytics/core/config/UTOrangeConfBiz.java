/*
 * Base for config handlers that name the groups they serve and apply each group's key-value map.
 */
package com.alibaba.analytics.core.config;

import java.util.Map;

public abstract class UTOrangeConfBiz {

    public abstract String[] getConfigGroups();

    public abstract void applyConfig(String group,Map<String,String> config);

    /**
     * Does nothing unless overridden.
     */
    public void onConfigUpdate(String group){};

}
