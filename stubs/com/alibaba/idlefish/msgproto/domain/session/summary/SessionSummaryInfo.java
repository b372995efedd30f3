/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.session.summary;

import com.alibaba.idlefish.msgproto.domain.session.SessionInfo;

import java.io.Serializable;

public class SessionSummaryInfo implements Serializable {
    public SessionInfo session;
    public SessionMessageSummaryInfo message;
}
