/*
 * Stand-in for the splash ad SDK's user-tracking hook (com.alimm.xadsdk).
 */
package com.alimm.xadsdk.base.expose;

import java.util.Map;

public interface IUserTracker {
    void track(String page, int eventId, String arg1, String arg2, String arg3, Map<String, String> args);
}
