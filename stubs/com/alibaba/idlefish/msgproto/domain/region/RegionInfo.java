/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.region;

import java.io.Serializable;

public class RegionInfo implements Serializable {
    public int regId;
    public long regVer;
}
