package com.taobao.idlefish.webview.poplayer;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.poplayer.PopLayer;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the pop layer of the app, and gives the user's crowd tags (the "crowdTags" JSON array of
 * the android_poplayer remote config) that pop layer requests carry.
 */
public class PoplayerConfig {

    private static final PoplayerConfig INSTANCE = new PoplayerConfig();

    public static PoplayerConfig getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (PopLayer.getReference() == null) {
            new PopLayer().setup(application);
        }
    }

    public List<String> getCrowdTags() {
        List<String> tags = new ArrayList<>();
        String json = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("android_poplayer", "crowdTags", "");
        if (TextUtils.isEmpty(json)) {
            return tags;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
        } catch (Exception e) {
            tags.clear();
        }
        return tags;
    }
}
