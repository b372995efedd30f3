// Stand-in for UT's UTTracker. Nothing is uploaded: every log it is sent is handed to the registered plugins
// and recorded, in order; getSentLogs() reads them back. Page views are sent when the page disappears.
package com.ut.mini;

import android.net.Uri;
import android.view.View;

import com.ut.mini.module.plugin.UTPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UTTracker {
    private final UTAnalytics analytics;
    private final List<Map<String, String>> sent = new ArrayList<>();
    private final Map<String, String> globalProperties = new HashMap<>();
    private final WeakHashMap<View, String[]> exposureTags = new WeakHashMap<>();
    private final WeakHashMap<View, Map<String, String>> exposureArgs = new WeakHashMap<>();

    UTTracker(UTAnalytics analytics) {
        this.analytics = analytics;
    }

    /**
     * The UT SDK queues each log to be uploaded to its log server, but this stub uploads nothing:
     * after the plugins see the log, it is kept in memory for getSentLogs().
     */
    public void send(Map<String, String> log) {
        if (log == null) {
            return;
        }
        Map<String, String> record = new HashMap<>(log);
        synchronized (this) {
            for (Map.Entry<String, String> entry : globalProperties.entrySet()) {
                if (!record.containsKey(entry.getKey())) {
                    record.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (!record.containsKey("PAGE")) {
            String page = UTPageHitHelper.getInstance().getCurrentPageName();
            if (page != null) {
                record.put("PAGE", page);
            }
        }
        int eventId = parseInt(record.get("EVENTID"));
        for (UTPlugin plugin : analytics.plugins()) {
            if (attends(plugin, eventId)) {
                Map<String, String> extra = plugin.onEventDispatch(record.get("PAGE"), eventId, record.get("ARG1"),
                    record.get("ARG2"), record.get("ARG3"), Collections.unmodifiableMap(new HashMap<>(record)));
                if (extra != null) {
                    record.putAll(extra);
                }
            }
        }
        synchronized (this) {
            sent.add(Collections.unmodifiableMap(record));
        }
    }

    /** Every log sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentLogs() {
        return new ArrayList<>(sent);
    }

    public synchronized void clearSentLogs() {
        sent.clear();
    }

    private static boolean attends(UTPlugin plugin, int eventId) {
        int[] ids = plugin.getAttentionEventIds();
        if (ids == null) {
            return true;
        }
        for (int id : ids) {
            if (id == eventId) {
                return true;
            }
        }
        return false;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized void setGlobalProperty(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            globalProperties.remove(key);
        } else {
            globalProperties.put(key, value);
        }
    }

    public synchronized String getGlobalProperty(String key) {
        return globalProperties.get(key);
    }

    public void pageAppear(Object page) {
        pageAppear(page, null);
    }

    public void pageAppear(Object page, String pageName) {
        if (page != null) {
            UTPageHitHelper.getInstance().pageAppear(page, pageName, true);
        }
    }

    public void pageAppearDonotSkip(Object page, String pageName) {
        if (page != null) {
            UTPageHitHelper.getInstance().pageAppear(page, pageName, false);
        }
    }

    /** Sends the page view (event 2001, ARG3 = ms shown) unless the page was skipped. */
    public void pageDisAppear(Object page) {
        if (page == null) {
            return;
        }
        UTPageHitHelper.PageState state = UTPageHitHelper.getInstance().pageDisAppear(page);
        if (state == null || state.skipped) {
            return;
        }
        UTHitBuilders.UTPageHitBuilder builder = new UTHitBuilders.UTPageHitBuilder(state.name);
        builder.setProperties(state.properties);
        builder.setProperty(UTHitBuilders.FIELD_ARG3, String.valueOf(System.currentTimeMillis() - state.appearTime));
        if (state.url != null) {
            builder.setProperty("_field_url", state.url.toString());
        }
        send(builder.build());
    }

    public void skipPage(Object page) {
        if (page != null) {
            UTPageHitHelper.getInstance().skipPage(page);
        }
    }

    public void updatePageName(Object page, String pageName) {
        if (page != null) {
            UTPageHitHelper.getInstance().updatePageName(page, pageName);
        }
    }

    public void updatePageProperties(Object page, Map<String, String> properties) {
        if (page != null) {
            UTPageHitHelper.getInstance().updatePageProperties(page, properties);
        }
    }

    public void updatePageUrl(Object page, Uri url) {
        if (page != null) {
            UTPageHitHelper.getInstance().updatePageUrl(page, url);
        }
    }

    public void updateNextPageProperties(Map<String, String> properties) {
        UTPageHitHelper.getInstance().updateNextPageProperties(properties);
    }

    public Map<String, String> getPageProperties(Object page) {
        return UTPageHitHelper.getInstance().getPageProperties(page);
    }

    /** Tags a view for exposure logs: its block-and-item log key, item id and arguments. */
    public synchronized void setExposureTag(View view, String logKey, String viewId, Map<String, String> args) {
        if (view == null) {
            return;
        }
        exposureTags.put(view, new String[]{logKey, viewId});
        exposureArgs.put(view, args == null ? new HashMap<String, String>() : new HashMap<>(args));
    }

    /** Sends an exposure log (event 2201) for each tagged view now shown. */
    public void refreshExposureData() {
        refreshExposure(null, null);
    }

    /** As refreshExposureData(), for the tagged views of one block. */
    public void refreshExposureData(String block) {
        refreshExposure(block, null);
    }

    /** As refreshExposureData(), for one item of one block. */
    public void refreshExposureDataByViewId(String block, String viewId) {
        refreshExposure(block, viewId);
    }

    private void refreshExposure(String block, String viewId) {
        List<Map<String, String>> logs = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<View, String[]> entry : exposureTags.entrySet()) {
                String logKey = entry.getValue()[0];
                if (block != null && (logKey == null || !logKey.startsWith(block + "-"))) {
                    continue;
                }
                if (viewId != null && !viewId.equals(entry.getValue()[1])) {
                    continue;
                }
                if (!entry.getKey().isShown()) {
                    continue;
                }
                UTHitBuilders.UTHitBuilder builder = new UTHitBuilders.UTHitBuilder();
                builder.setProperty(UTHitBuilders.FIELD_EVENT_ID, "2201");
                builder.setProperty(UTHitBuilders.FIELD_ARG1, logKey);
                builder.setProperties(exposureArgs.get(entry.getKey()));
                logs.add(builder.build());
            }
        }
        for (Map<String, String> log : logs) {
            send(log);
        }
    }
}
