// Stand-in for UT's UTPageHitHelper: the state of the page views a tracker is told of (which page is shown,
// its name, properties and url), kept per page object.
package com.ut.mini;

import android.net.Uri;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class UTPageHitHelper {
    private static final UTPageHitHelper instance = new UTPageHitHelper();

    static final class PageState {
        String name;
        Uri url;
        boolean skipped;
        long appearTime;
        final Map<String, String> properties = new HashMap<>();
    }

    private final IdentityHashMap<Object, PageState> pages = new IdentityHashMap<>();
    private final Map<String, String> nextPageProperties = new HashMap<>();
    private Object currentPage;
    private String currentPageName;
    private boolean autoPageTrack = true;

    public static UTPageHitHelper getInstance() {
        return instance;
    }

    public synchronized void turnOffAutoPageTrack() {
        autoPageTrack = false;
    }

    public synchronized boolean isAutoPageTrack() {
        return autoPageTrack;
    }

    public synchronized String getCurrentPageName() {
        return currentPageName;
    }

    public synchronized Map<String, String> getPageProperties(Object page) {
        PageState state = pages.get(page);
        return state == null ? new HashMap<String, String>() : new HashMap<>(state.properties);
    }

    synchronized PageState state(Object page) {
        PageState state = pages.get(page);
        if (state == null) {
            state = new PageState();
            pages.put(page, state);
        }
        return state;
    }

    synchronized void pageAppear(Object page, String pageName, boolean keepSkip) {
        PageState state = state(page);
        if (pageName != null) {
            state.name = pageName;
        } else if (state.name == null) {
            state.name = page.getClass().getSimpleName();
        }
        if (!keepSkip) {
            state.skipped = false;
        }
        state.appearTime = System.currentTimeMillis();
        state.properties.putAll(nextPageProperties);
        nextPageProperties.clear();
        currentPage = page;
        currentPageName = state.name;
    }

    /** Ends the page view; returns its state, or null when the page wasn't shown. */
    synchronized PageState pageDisAppear(Object page) {
        PageState state = pages.remove(page);
        if (page == currentPage) {
            currentPage = null;
        }
        return state;
    }

    synchronized void updatePageName(Object page, String pageName) {
        state(page).name = pageName;
        if (page == currentPage) {
            currentPageName = pageName;
        }
    }

    synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        if (properties != null) {
            state(page).properties.putAll(properties);
        }
    }

    synchronized void updatePageUrl(Object page, Uri url) {
        state(page).url = url;
    }

    synchronized void updateNextPageProperties(Map<String, String> properties) {
        if (properties != null) {
            nextPageProperties.putAll(properties);
        }
    }

    synchronized void skipPage(Object page) {
        state(page).skipped = true;
    }
}
