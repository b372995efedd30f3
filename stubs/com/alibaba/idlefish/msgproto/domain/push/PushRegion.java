/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.push;

import java.io.Serializable;
import java.util.List;

public class PushRegion implements Serializable {
    public int regId;
    public List<PushIncrement> increments;
}
