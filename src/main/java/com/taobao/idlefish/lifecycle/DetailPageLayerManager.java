package com.taobao.idlefish.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleAdapter;

import java.util.LinkedList;

/**
 * Keeps the stack of detail pages shallow: once more than MAX_LAYERS of them are open, the oldest
 * one is closed.
 */
public class DetailPageLayerManager extends PActivityLifecycleAdapter {
    static final int MAX_LAYERS = 5;

    private final LinkedList<Activity> detailPages = new LinkedList<>();

    private static boolean isDetailPage(Activity activity) {
        return activity.getClass().getSimpleName().contains("Detail");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!isDetailPage(activity)) {
            return;
        }
        detailPages.addLast(activity);
        if (detailPages.size() > MAX_LAYERS) {
            detailPages.removeFirst().finish();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        detailPages.remove(activity);
    }
}
