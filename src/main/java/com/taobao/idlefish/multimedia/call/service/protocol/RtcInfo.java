package com.taobao.idlefish.multimedia.call.service.protocol;

import java.io.Serializable;

/**
 * The channel of a voice or video call.
 */
public class RtcInfo implements Serializable {
    public String channelId;
    /** 1 voice, 2 video. */
    public int mediaType;
}
