package com.taobao.fleamarket.message.notification.bean;

import java.io.Serializable;

/**
 * A notification to show: where it came from ("PUSH", "ACCS", "xmsg"), its kind, text and link.
 */
public class IdlePushMessage implements Serializable {
    public long notifyId;
    public String source;
    public String type;
    public String newType;
    public String title;
    public String content;
    public String url;
}
