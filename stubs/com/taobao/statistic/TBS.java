// Stand-in for the old TBS statistic API (com.taobao.statistic.TBS): hands its calls on to the UT
// stand-in's default tracker.
package com.taobao.statistic;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;

public class TBS {

    /** Location of the user, sent with every later log. */
    public static void updateGPSInfo(String latitude, double longitude, double accuracy) {
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty("_lat", String.valueOf(latitude));
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty("_lng", String.valueOf(longitude));
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty("_gps_accuracy", String.valueOf(accuracy));
    }

    public static class Adv {
        /** A click on the current page's control; each "key=value" argument becomes a property. */
        public static void ctrlClicked(CT type, String controlName, String... args) {
            UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(
                    UTPageHitHelper.getInstance().getCurrentPageName(), type + "-" + controlName);
            if (args != null) {
                for (String arg : args) {
                    if (arg == null) {
                        continue;
                    }
                    int eq = arg.indexOf('=');
                    if (eq > 0) {
                        builder.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
                    }
                }
            }
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        }
    }
}
