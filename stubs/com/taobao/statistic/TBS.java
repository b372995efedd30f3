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

    public static class Ext {
        /** A custom event of the current page: its id, three arguments and "key=value" properties. */
        public static void commitEvent(int eventId, Object arg1, Object arg2, Object arg3, String... args) {
            commitEvent(UTPageHitHelper.getInstance().getCurrentPageName(), eventId, arg1, arg2, arg3, args);
        }

        /** A custom event of the named page. */
        public static void commitEvent(String page, int eventId, Object arg1, Object arg2, Object arg3, String... args) {
            UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(String.valueOf(arg1));
            builder.setEventPage(page);
            builder.setProperty("eventId", String.valueOf(eventId));
            builder.setProperty("arg2", String.valueOf(arg2));
            builder.setProperty("arg3", String.valueOf(arg3));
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
