/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.p2p;

import com.alibaba.idlefish.msgproto.domain.session.SessionInfo;

import java.io.Serializable;

public class P2pData4Session implements Serializable {
    public SessionInfo sessionInfo;
    public PeerReadVersionInfo peerReadVersionInfo;
    public String messageTag;

    public static class PeerReadVersionInfo implements Serializable {
        public long sessionId;
        public long messageVersion;
    }
}
