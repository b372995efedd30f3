/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.message;

import com.alibaba.idlefish.msgproto.domain.common.UserInfo;

import java.io.Serializable;

public class Message implements Serializable {
    public long messageId;
    public long sessionId;
    public long version;
    public long timeStamp;
    public UserInfo senderInfo;
    public MessageContent content;
    public MessageReminder reminder;
}
