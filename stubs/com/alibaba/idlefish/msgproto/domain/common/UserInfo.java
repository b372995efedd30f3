/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.common;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public Long userId;
    public String nick;
}
