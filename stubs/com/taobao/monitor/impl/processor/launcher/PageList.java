// Stand-in for the APM launcher's page lists (com.taobao.monitor.impl.processor.launcher.PageList):
// pages that count as part of the launch, and the home pages that end it.
package com.taobao.monitor.impl.processor.launcher;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PageList {
    private static final Set<String> launchPages = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final Set<String> homePages = Collections.synchronizedSet(new LinkedHashSet<String>());

    /** Adds a launch (welcome) page (the SDK's short name). */
    public static void jg(String activityName) {
        launchPages.add(activityName);
    }

    /** Adds a home page (the SDK's short name). */
    public static void jh(String activityName) {
        homePages.add(activityName);
    }

    public static boolean isLaunchPage(String activityName) {
        return launchPages.contains(activityName);
    }

    public static boolean isHomePage(String activityName) {
        return homePages.contains(activityName);
    }
}
