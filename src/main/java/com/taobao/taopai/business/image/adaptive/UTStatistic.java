/*
 * Sends each button click as a UT control hit for the given page and button, and copies the
 * optional key=value strings onto the hit as properties.
 */
package com.taobao.taopai.business.image.adaptive;

import com.taobao.taopai.business.image.adaptive.stat.Statistic;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

/**
 * 功能埋点统计 through UT: each click is sent as a control hit with its key=value pairs.
 */
public class UTStatistic implements Statistic {
    @Override
    public void buttonClicked(String page, String button, String... kvs) {
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(page, button);
        if (kvs != null) {
            for (String kv : kvs) {
                // Splits each entry at its first '='. Null entries, entries without '=' and
                // entries with an empty key are skipped, and "a=b=c" gives key a with value b=c.
                int i = kv == null ? -1 : kv.indexOf('=');
                if (i > 0) {
                    builder.setProperty(kv.substring(0, i), kv.substring(i + 1));
                }
            }
        }
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }
}
