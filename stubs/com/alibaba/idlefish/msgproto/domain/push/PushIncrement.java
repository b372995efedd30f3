/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.push;

import java.io.Serializable;

public class PushIncrement implements Serializable {
    public long regVer;
    /** Above 0: a message the user has seen elsewhere, not counted for arrival delay. */
    public int tag;
    public PushMessage pushMessage;
    public PushOperation pushOperation;
}
