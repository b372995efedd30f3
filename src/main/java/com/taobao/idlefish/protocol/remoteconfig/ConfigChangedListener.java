/*
 * On a group change, reads all of that group's values from PRemoteConfigs through XModuleCenter
 * and calls onConfigChanged once per key, with the group as ns and ConfigFetchListener.isJson as
 * the flag.
 */
package com.taobao.idlefish.protocol.remoteconfig;

import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Map;

/**
 * Change listener told each key of the changed group with its current value.
 */
public abstract class ConfigChangedListener implements RemoteConfigChangedListener {

    public abstract void onConfigChanged(String ns, String key, Boolean json, String value);

    @Override
    public void onChange(String groupName) {
        Map<String, String> values = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValues(groupName);
        // When the group has no value map, nothing is reported.
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            onConfigChanged(groupName, entry.getKey(), ConfigFetchListener.isJson(entry.getValue()), entry.getValue());
        }
    }
}
