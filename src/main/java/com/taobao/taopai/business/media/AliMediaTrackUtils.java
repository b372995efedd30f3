/*
 * Static helpers that send user-interaction events and page updates to the analytics tracker. Each
 * call goes straight to the default tracker or to the static commit API, and no state is kept
 * between calls.
 */
package com.taobao.taopai.business.media;

import android.text.TextUtils;

import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

public class AliMediaTrackUtils {
    /**
     * 控件事件
     *
     * @param controlname 控件名称，建议用英文，获取时使用
     * @param pageName    页面名称
     * @param args        细分自定义字段
     */
    public static void trackControlEvent(final String controlname, final String pageName, final HashMap<String, String> args) {
        // The page name gets a "Page_" prefix, so pageName "edit" is reported as "Page_edit".
        UTAnalytics.getInstance().getDefaultTracker().send(new UTHitBuilders.UTControlHitBuilder(controlname, "Page_" + pageName).setProperties(args).build());
    }


    public static void commitEvent(String pagename, int eventId, Object arg1, Object arg2, Object arg3, String... argsStrings) {
        if (TextUtils.isEmpty(pagename)) {
            // A null or empty pagename takes this branch and uses the overload without a page
            // name.
            TBS.Ext.commitEvent(eventId, arg1, arg2, arg3, argsStrings);
        } else {
            TBS.Ext.commitEvent(pagename, eventId, arg1, arg2, arg3, argsStrings);
        }
    }


    public static void trackFacedanceShow(final String controlname, final String pageName, final HashMap<String, String> args) {
        // pageName is appended directly to the fixed page prefix, so "Edit" is sent as
        // "Page_facedance_ShowEdit".
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(controlname, 2201, "Page_facedance_Show" + pageName, "", "0", args);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * @function 动态修改UT统计页面的PageName
     */
    public static void updatePageName(Object pageObject, String pageName) {
        // Null or empty names are ignored, so the tracker keeps its current page name.
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(pageObject, pageName);
    }

    public static void updatePageProperties(Object pageObject, Map<String, String> properties) {
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(pageObject, properties);
    }


}
