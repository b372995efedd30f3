package com.taobao.idlefish.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The resumed activities, in the order they were resumed; several are resumed at once in
 * multi-window. The app is in the background when none is.
 */
public class ActivityResumeQueue {
    private final LinkedList<WeakReference<Activity>> resumed = new LinkedList<>();

    public synchronized void onActivityResumed(Activity activity) {
        remove(activity);
        resumed.addLast(new WeakReference<>(activity));
    }

    public synchronized void onActivityPaused(Activity activity) {
        remove(activity);
    }

    /** Also drops the references whose activity is gone. */
    private void remove(Activity activity) {
        Iterator<WeakReference<Activity>> it = resumed.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    /** The last resumed activity, or null when none is resumed. */
    public synchronized Activity getCurrentActivity() {
        remove(null);
        return resumed.isEmpty() ? null : resumed.getLast().get();
    }

    public synchronized List<Activity> getCurrentActivities() {
        remove(null);
        List<Activity> activities = new ArrayList<>();
        for (WeakReference<Activity> ref : resumed) {
            activities.add(ref.get());
        }
        return activities;
    }

    public synchronized boolean isBackground() {
        remove(null);
        return resumed.isEmpty();
    }
}
