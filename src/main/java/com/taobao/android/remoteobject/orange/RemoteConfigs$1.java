package com.taobao.android.remoteobject.orange;

import com.taobao.orange.OConfigListener;

import java.util.Map;

/**
 * Orange update listener for ALL_GROUPS: the first update marks the configs as loaded, and each
 * one is handed on to the registered RemoteConfigChangedListeners.
 */
class RemoteConfigs$1 implements OConfigListener {

    @Override
    public void onConfigUpdate(String groupName, Map<String, String> args) {
        RemoteConfigs.sLoadFormCache = true;
        RemoteConfigs.notifyConfigChanged(groupName);
    }
}
