package com.taobao.fleamarket.session;

import android.app.Application;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.event.EventIntent;
import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.event.fw.FWEventAnnotation;

/**
 * Follows the enter and leave events of the chat screens, and announces the sessions' database
 * when the user's one opens.
 */
@FishModule(protocol = "com.taobao.fleamarket.session.PSession")
public class SessionModule implements PSession {
    /**
     * How many recently entered sessions stay live.
     */
    private static final int MAX_LIVED = 5;

    private final SessionData data = new SessionData();
    private volatile long currentSession;

    @ModuleInit(phase = "common")
    public void init(Application application) {
        FWEvent.register(this);
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_EnterSession)
    public void onEnterSession(EventIntent intent) {
        Long sessionId = intent.getFirst(Long.class);
        currentSession = sessionId;
        data.livedSessions.remove(sessionId);
        data.livedSessions.add(sessionId);
        while (data.livedSessions.size() > MAX_LIVED) {
            data.livedSessions.remove(0);
        }
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_LeaveSession)
    public void onLeaveSession(EventIntent intent) {
        if (currentSession == intent.getFirst(Long.class)) {
            currentSession = 0;
        }
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_User_Db_Change_Before)
    public void onUserDbChangeBefore(EventIntent intent) {
        currentSession = 0;
        data.livedSessions.clear();
    }

    /**
     * The sessions live in the user's database: once it is open, the message modules may load
     * from it.
     */
    @FWEventAnnotation(name = FWEventActionKey.FWAction_User_Db_Changed)
    public void onUserDbChanged(EventIntent intent) {
        FWEvent.post(this, FWEventActionKey.FWAction_Session_Db_Changed, intent.getFirst(Long.class));
    }

    @Override
    public boolean isInSession(long sessionId) {
        return sessionId != 0 && currentSession == sessionId;
    }

    @Override
    public boolean isSessionLive(long sessionId) {
        return data.livedSessions.contains(sessionId);
    }

    @Override
    public SessionData data() {
        return data;
    }
}
