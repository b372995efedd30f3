package com.taobao.idlefish.multimedia.call.service.protocol;

import java.io.Serializable;

/**
 * A call operation pushed to a session: its type (invite, cancel, hang up...) and its channel.
 */
public class OperationContentRtc implements Serializable {
    public int type;
    public String content;
    public RtcInfo rtcInfo;
}
