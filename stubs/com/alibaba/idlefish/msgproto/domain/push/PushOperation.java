/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.push;

import com.alibaba.idlefish.msgproto.domain.common.UserInfo;
import com.alibaba.idlefish.msgproto.domain.session.SessionInfo;

import java.io.Serializable;

public class PushOperation implements Serializable {
    public Long sessionId;
    public Operation operation;

    public static class Operation implements Serializable {
        public UserInfo sender;
        public SessionInfo sessionInfo;
        public Content content;
    }

    public static class Content implements Serializable {
        /** 1 rtc, 3 header update, 4 group member status, 5 session flags. */
        public int contentType;
        public Rtc rtc;
        public Session session;
        public Group group;
    }

    public static class Rtc implements Serializable {
        public int type;
        public String content;
        public RtcInfo rtcInfo;
    }

    public static class RtcInfo implements Serializable {
        public String channelId;
        public int mediaType;
    }

    public static class Session implements Serializable {
        public int memberFlags;
    }

    public static class Group implements Serializable {
        public int memberStatus;
    }
}
