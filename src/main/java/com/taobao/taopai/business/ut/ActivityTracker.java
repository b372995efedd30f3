/*
 * Page-level analytics for a screen identified by the page name and spm value passed to
 * PageTracker. The build methods assemble UT control and custom hits from the TaopaiParams
 * parameter map plus its business type, scene and mission ids. The send methods hand built control
 * hits to the default UT tracker. trackPage, which runs on resume, names the page and sets its
 * properties, while onActivityPause passes the spm value to the next page as spm-url. Subclasses
 * add page-specific fields through onPageParams.
 */
package com.taobao.taopai.business.ut;

import android.app.Activity;

import com.taobao.statistic.CT;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.common.TPAdapterInstance;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityTracker extends PageTracker {

    public ActivityTracker(String page, String spm) {
        super(page, spm);
    }

    /**
     * The hit's control name is the CT name, a dash and the control name, for example
     * Button-deletevideo.
     */
    protected UTHitBuilders.UTHitBuilder buildControlHit(CT ct, String controlName, TaopaiParams params) {
        Map<String, String> properties = null;
        if (params != null) {
            // Starts from the params' own parameter map, or from a new map when that map is null,
            // and then adds the four fixed keys.
            properties = params.getParameters();
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put("biz_type", params.bizType);
            properties.put("biz_scene", params.bizScene);
            properties.put("umiPubSession", params.umiMissionId);
            properties.put("missionID", params.missionId);

            // Entries from trackParams are added last, so a key equal to one of the fixed keys
            // overrides it.
            if (params.trackParams != null && params.trackParams.size() > 0) {
                for (int i = 0; i < params.trackParams.size(); i++) {
                    Set<String> t = params.trackParams.keySet();
                    for (String key : t) {
                        properties.put(key, params.trackParams.get(key));
                    }

                }
            }
        }

        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(page, ct.name() + "-" + controlName);
        // spm-cnt is set even when params is null, so every control hit carries the page's spm.
        builder.setProperty("spm-cnt",spm);
        if (properties != null) {
            builder.setProperties(properties);
        }
        return builder;
    }
    /**
     * Works like buildControlHit, but the extra map is merged after all other entries and wins on
     * equal keys; with null params the hit carries only the extra entries and spm-cnt.
     */
    protected UTHitBuilders.UTHitBuilder buildControlHitWithExtra(CT ct, String controlName, TaopaiParams params, Map<String,String> extralParams) {
        Map<String, String> properties = null;
        if (params != null) {
            properties = params.getParameters();
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put("biz_type", params.bizType);
            properties.put("biz_scene", params.bizScene);
            properties.put("umiPubSession", params.umiMissionId);
            properties.put("missionID", params.missionId);

            if (params.trackParams != null && params.trackParams.size() > 0) {
                for (int i = 0; i < params.trackParams.size(); i++) {
                    Set<String> t = params.trackParams.keySet();
                    for (String key : t) {
                        properties.put(key, params.trackParams.get(key));
                    }

                }
            }
        }
        // Creates a map when params was null so that the extra entries can still be added.
        if (properties == null) {
            properties = new HashMap<>();
        }
        for (Map.Entry<String,String> entry : extralParams.entrySet()) {
            properties.put(entry.getKey(),entry.getValue());
        }
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(page, ct.name() + "-" + controlName);
        builder.setProperty("spm-cnt",spm);
        if (properties != null) {
            builder.setProperties(properties);
        }
        return builder;
    }

    @Override
    protected final UTHitBuilders.UTHitBuilder buildPageHit(String subPage) {
        return super.buildPageHit(page + "_" + subPage);
    }

    /**
     * Custom hits carry the event id, this page, a fixed _field_event_id of 2201 and the params
     * fields, but not trackParams or spm-cnt.
     */
    protected UTHitBuilders.UTHitBuilder buildCustomHit(String eventId, TaopaiParams params) {

        Map<String, String> properties = null;
        if (params != null) {
            properties = params.getParameters();
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put("biz_type", params.bizType);
            properties.put("biz_scene",  params.bizScene);
            properties.put("umiPubSession", params.umiMissionId);
            properties.put("missionID", params.missionId);
        }

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventId);
        builder.setEventPage(page);
        builder.setProperty("_field_event_id","2201");
        if (properties != null) {
            builder.setProperties(properties);
        }

        return builder;
    }

    public void trackPage(Activity activity, TaopaiParams taopaiParams) {
        // Tells UT which page this activity is before the properties are attached to it.
        utTracker.updatePageName(activity,page);

        Map<String,String> propertyMap;
        if (taopaiParams != null) {
            propertyMap = taopaiParams.getParameters();
            propertyMap.put("biz_type", taopaiParams.bizType);
            propertyMap.put("biz_scene", taopaiParams.bizScene);
            propertyMap.put("umiPubSession", taopaiParams.umiMissionId);
            propertyMap.put("missionID", taopaiParams.missionId);

        } else {
            propertyMap = new HashMap<>();
        }

        // userId is added only when a login adapter is installed.
        if (TPAdapterInstance.loginAdapter != null) {
            propertyMap.put("userId",TPAdapterInstance.loginAdapter.getUserId());
        }
        // spm-cnt and the subclass hook come last, so onPageParams can add or override any key,
        // spm-cnt included.
        propertyMap.put("spm-cnt",spm);
        onPageParams(propertyMap);
        utTracker.updatePageProperties(activity,propertyMap);

    }

    /**
     * Builds a Button control hit and sends it at once through the default UT tracker.
     */
    protected void sendButtonHit(String name, TaopaiParams params) {
        UTAnalytics.getInstance().getDefaultTracker().send(buildControlHit(CT.Button, name, params).build());
    }
    protected void sendButtonHitWithExtra(String name,TaopaiParams params, Map<String,String> param) {
        UTAnalytics.getInstance().getDefaultTracker().send(buildControlHitWithExtra(CT.Button, name, params,param).build());
    }
    /**
     * Hook for subclasses that is empty by default, so the base tracker adds no page-specific
     * keys.
     */
    protected void onPageParams(Map<String,String> propertyMap) {

    }

    /**
     * The page came to the front: UT gets its name and the params' properties.
     */
    public void onActivityResume(Activity activity, TaopaiParams taopaiParams) {
        trackPage(activity, taopaiParams);
    }

    /**
     * Passes this page's spm to the next page as spm-url.
     */
    public void onActivityPause(Activity activity) {
        Map<String, String> propertyMap = new HashMap<>();
        propertyMap.put("spm-url",spm);
        utTracker.updateNextPageProperties(propertyMap);
    }
}
