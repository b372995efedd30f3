package com.taobao.taopai.business.request.topic;

import java.io.Serializable;

/**
 * The material behind a topic: its id, name, cover and kind ("5" face sticker, "7" music, "13"
 * template), and where its file is downloaded from.
 */
public class TopicModel implements Serializable {

    public String tid;

    public String name;

    public String logoUrl;

    public String materialType;

    public ExtraInfo extraInfo;

    public static class ExtraInfo implements Serializable {
        public String downloadUrl;
        /** ms, for music */
        public int duration;
    }
}
