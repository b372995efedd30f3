package com.taobao.fleamarket.message.notification.bean;

import java.io.Serializable;

/**
 * A push message of the push channel, as it arrives.
 */
public class PushMessage implements Serializable {
    public String messageId;
    public String title;
    public String text;
    public String url;
    public String type;
    public String newType;
}
