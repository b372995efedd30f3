// Stand-in for UT's (user tracking SDK) UTHitBuilders: builds one log as a map. The fields "_field_page",
// "_field_event_id", "_field_arg1..3" and "_field_args" become the log's PAGE, EVENTID, ARG1..3 and ARGS;
// every other property is kept as it is.
package com.ut.mini;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static final String FIELD_PAGE = "_field_page";
    public static final String FIELD_EVENT_ID = "_field_event_id";
    public static final String FIELD_ARG1 = "_field_arg1";
    public static final String FIELD_ARG2 = "_field_arg2";
    public static final String FIELD_ARG3 = "_field_arg3";
    public static final String FIELD_ARGS = "_field_args";

    public static class UTHitBuilder {
        protected final Map<String, String> properties = new HashMap<>();

        public UTHitBuilder setProperty(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                if (value == null) {
                    properties.remove(key);
                } else {
                    properties.put(key, value);
                }
            }
            return this;
        }

        public UTHitBuilder setProperties(Map<String, String> values) {
            if (values != null) {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    setProperty(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public String getProperty(String key) {
            return properties.get(key);
        }

        public Map<String, String> build() {
            Map<String, String> log = new HashMap<>();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                log.put(logField(entry.getKey()), entry.getValue());
            }
            return log;
        }

        private static String logField(String key) {
            switch (key) {
                case FIELD_PAGE:
                    return "PAGE";
                case FIELD_EVENT_ID:
                    return "EVENTID";
                case FIELD_ARG1:
                    return "ARG1";
                case FIELD_ARG2:
                    return "ARG2";
                case FIELD_ARG3:
                    return "ARG3";
                case FIELD_ARGS:
                    return "ARGS";
                default:
                    return key;
            }
        }
    }

    /** A page view (event 2001). */
    public static class UTPageHitBuilder extends UTHitBuilder {
        public UTPageHitBuilder(String pageName) {
            setProperty(FIELD_PAGE, pageName);
            setProperty(FIELD_EVENT_ID, "2001");
        }
    }

    /** A click (event 2101) on a control of a page. */
    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String pageName, String controlName) {
            setProperty(FIELD_PAGE, pageName);
            setProperty(FIELD_EVENT_ID, "2101");
            setProperty(FIELD_ARG1, TextUtils.isEmpty(pageName) ? controlName : pageName + "_" + controlName);
        }
    }

    /** A custom event (19999) named by its label. */
    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventLabel) {
            setProperty(FIELD_EVENT_ID, "19999");
            setProperty(FIELD_ARG1, eventLabel);
        }

        public UTCustomHitBuilder setEventPage(String page) {
            setProperty(FIELD_PAGE, page);
            return this;
        }

        @Override
        public UTCustomHitBuilder setProperty(String key, String value) {
            super.setProperty(key, value);
            return this;
        }

        @Override
        public UTCustomHitBuilder setProperties(Map<String, String> values) {
            super.setProperties(values);
            return this;
        }
    }
}
