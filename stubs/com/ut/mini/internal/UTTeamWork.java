// Stand-in for UT's UTTeamWork: switches exposure tracking on per activity (see UTTracker exposure logs).
package com.ut.mini.internal;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class UTTeamWork {
    private static final UTTeamWork instance = new UTTeamWork();

    private final Set<Activity> tracked = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static UTTeamWork getInstance() {
        return instance;
    }

    /** Returns true when exposure tracking is on for the activity (it has a window to look at). */
    public synchronized boolean startExpoTrack(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        tracked.add(activity);
        return true;
    }

    public synchronized boolean isExpoTracking(Activity activity) {
        return tracked.contains(activity);
    }
}
