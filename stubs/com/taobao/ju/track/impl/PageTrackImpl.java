// Stand-in for the tracking SDK's page points: a page is keyed by its Activity's simple class
// name; its row gives the page name ("_pagename", else the key) and the page spm ("a.b.0.0").
package com.taobao.ju.track.impl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.ju.track.constants.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PageTrackImpl extends BaseTrackImpl {

    public PageTrackImpl(Context context, String name) {
        super(context, name, Constants.PAGE_CSV);
    }

    public String getPageKey(Activity activity) {
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    public String getPageName(Activity activity) {
        return getPageName(getPageKey(activity));
    }

    public String getPageName(String key) {
        String name = row(key).get(Constants.COLUMN_PAGE_NAME);
        return TextUtils.isEmpty(name) ? key : name;
    }

    public String getSpm(Activity activity) {
        return getSpm(getPageKey(activity));
    }

    /** "a.b" of the page spm, or null. */
    public String getSpmAB(String key) {
        String spm = getSpm(key);
        if (TextUtils.isEmpty(spm)) {
            return null;
        }
        String[] parts = spm.split("\\.");
        return parts.length >= 2 ? parts[0] + "." + parts[1] : spm;
    }

    public String getSpmAB(Activity activity) {
        return getSpmAB(getPageKey(activity));
    }

    /** The page's own part of the spm (b), or null. */
    public String getSpmCode(String key) {
        String ab = getSpmAB(key);
        return ab == null || ab.indexOf('.') < 0 ? ab : ab.substring(ab.indexOf('.') + 1);
    }

    public Properties getProperties(Activity activity) {
        return getProperties(getPageKey(activity));
    }

    /** Static params plus dynamic params the bundle has values for. */
    public Map<String, String> getPageParams(String key, Bundle data) {
        Map<String, String> params = new HashMap<String, String>(getStatic(key));
        if (data != null) {
            for (String param : getDynamic(key).keySet()) {
                Object value = data.get(param);
                if (value != null) {
                    params.put(param, String.valueOf(value));
                }
            }
        }
        return params;
    }

    public Map<String, String> getPageParams(Activity activity, Bundle data) {
        return getPageParams(getPageKey(activity), data);
    }

    /** Static params plus dynamic params the uri's query has values for. */
    public Map<String, String> getArgsMap(String key, Uri uri) {
        Map<String, String> params = new HashMap<String, String>(getStatic(key));
        if (uri != null && uri.isHierarchical()) {
            for (String param : getDynamic(key).keySet()) {
                String value = uri.getQueryParameter(param);
                if (value != null) {
                    params.put(param, value);
                }
            }
        }
        return params;
    }

    public Map<String, String> getArgsMap(Activity activity, Uri uri) {
        return getArgsMap(getPageKey(activity), uri);
    }

    /** The activity's page key, name and spm. */
    public Map<String, String> getActivityInfo(Activity activity) {
        Map<String, String> info = new HashMap<String, String>();
        String key = getPageKey(activity);
        info.put("pageKey", key);
        info.put("pageName", getPageName(key));
        info.put("spm", getSpm(key));
        return info;
    }
}
