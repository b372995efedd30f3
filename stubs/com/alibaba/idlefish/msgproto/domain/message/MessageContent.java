/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.message;

import java.io.Serializable;

public class MessageContent implements Serializable {
    /** 1 text, 2 image, 3 audio. */
    public int contentType;
    public Text text;
    public Image image;
    public Audio audio;

    public static class Text implements Serializable {
        public String text;
    }

    public static class Image implements Serializable {
        public String url;
        public int width;
        public int height;
    }

    public static class Audio implements Serializable {
        public String url;
        public long duration;
    }
}
