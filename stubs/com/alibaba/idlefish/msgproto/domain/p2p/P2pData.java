/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.p2p;

import java.io.Serializable;

public class P2pData implements Serializable {
    /** 1 peer read state, 2 peer typing, 3 message tag. */
    public int dataType;
    public P2pData4Session sessionData;
}
