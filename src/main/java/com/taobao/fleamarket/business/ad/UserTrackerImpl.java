/*
 * Forwards ad SDK tracking events to the PTBS module: the event id and arguments pass through, and
 * the page name is dropped.
 */
package com.taobao.fleamarket.business.ad;

import com.alimm.xadsdk.base.expose.IUserTracker;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Map;

/**
 * 广告SDK的埋点交给PTBS
 */
public class UserTrackerImpl implements IUserTracker {

    @Override
    public void track(String page, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        XModuleCenter.moduleForProtocol(PTBS.class).commitEvent(eventId, arg1, arg2, arg3, args);
    }
}
