// Stand-in for UT's UTPlugin: sees every log whose event id it asks for, before it is recorded.
package com.ut.mini.module.plugin;

import java.util.Map;

public abstract class UTPlugin {
    /** The event ids this plugin is given; null means all. */
    public int[] getAttentionEventIds() {
        return null;
    }

    /** Returns extra properties to add to the log, or null. */
    public Map<String, String> onEventDispatch(String page, int eventId, String arg1, String arg2, String arg3,
                                               Map<String, String> args) {
        return null;
    }
}
