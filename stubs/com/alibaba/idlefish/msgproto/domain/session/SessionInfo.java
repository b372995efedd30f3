/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.session;

import com.alibaba.idlefish.msgproto.domain.common.UserInfo;

import java.io.Serializable;

public class SessionInfo implements Serializable {
    public long sessionId;
    /** e.g. "1" single chat, "2" group. */
    public String sessionType;
    public UserInfo ownerInfo;
    public UserInfo userInfo;
}
