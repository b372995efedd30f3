/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.push;

import com.alibaba.idlefish.msgproto.domain.message.Message;

public class PushMessage extends Message {
    /** Inner messages update the session but are not shown to the user. */
    public boolean inner;

    public boolean isInner() {
        return inner;
    }
}
