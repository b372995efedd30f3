package com.taobao.idlefish.xframework.archive;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * A named setting with a default; its value is the remote config of that name in the default
 * group when one is set.
 */
public class Variable {

    private final String name;
    private final String defaultValue;

    private Variable(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public static Variable create(String name, String defaultValue) {
        return new Variable(name, defaultValue);
    }

    public String getValue() {
        return XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue(name, defaultValue);
    }
}
