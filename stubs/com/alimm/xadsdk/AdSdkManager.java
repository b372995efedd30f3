/*
 * Stand-in for the splash ad SDK's manager (com.alimm.xadsdk). The ad server can't be reached:
 * this stand-in serves no ad unless a test puts one with setAdsForTest, and reports the clicks,
 * errors and exposures it is told about.
 */
package com.alimm.xadsdk;

import android.content.Context;

import com.alimm.xadsdk.base.expose.IExposer;
import com.alimm.xadsdk.business.common.model.AdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSdkManager {

    private static final AdSdkManager sInstance = new AdSdkManager();

    private Context context;
    private AdSdkConfig config;
    private final Map<Integer, IExposer> exposers = new HashMap<>();
    private List<AdInfo> ads = Collections.emptyList();
    private final List<String> events = new ArrayList<>();

    public static AdSdkManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, AdSdkConfig config) {
        this.context = context;
        this.config = config;
    }

    public synchronized boolean isInited() {
        return config != null;
    }

    public synchronized void registerExposer(int type, IExposer exposer) {
        exposers.put(type, exposer);
    }

    /** Only a test sets the ads that are served. */
    public synchronized void setAdsForTest(List<AdInfo> list) {
        ads = list == null ? Collections.<AdInfo>emptyList() : new ArrayList<>(list);
    }

    public synchronized List<AdInfo> getAds() {
        return new ArrayList<>(ads);
    }

    public synchronized void record(String event) {
        events.add(event);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
