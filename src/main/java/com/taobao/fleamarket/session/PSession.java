package com.taobao.fleamarket.session;

import com.taobao.idlefish.protocol.Protocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat sessions the user has open: the one on screen, and those entered recently.
 */
public interface PSession extends Protocol {

    /**
     * True while the session is on screen.
     */
    boolean isInSession(long sessionId);

    /**
     * True for a session entered recently, whose messages are kept up to date.
     */
    boolean isSessionLive(long sessionId);

    SessionData data();

    class SessionData {
        /**
         * Most recent last.
         */
        public final List<Long> livedSessions = new CopyOnWriteArrayList<>();
    }
}
