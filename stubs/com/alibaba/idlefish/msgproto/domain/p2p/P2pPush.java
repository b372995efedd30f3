/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.p2p;

import java.io.Serializable;

public class P2pPush implements Serializable {
    public Long userId;
    public P2pData p2pData;
}
