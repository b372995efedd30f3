// Stand-in for UT's UTOriginalCustomHitBuilder: a log with its page, event id, three args and properties given as is.
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {
    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> args) {
        setProperty(UTHitBuilders.FIELD_PAGE, page);
        setProperty(UTHitBuilders.FIELD_EVENT_ID, String.valueOf(eventId));
        setProperty(UTHitBuilders.FIELD_ARG1, arg1);
        setProperty(UTHitBuilders.FIELD_ARG2, arg2);
        setProperty(UTHitBuilders.FIELD_ARG3, arg3);
        setProperties(args);
    }
}
