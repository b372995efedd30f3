package com.taobao.idlefish.multimedia.call.service;

import com.taobao.idlefish.multimedia.call.service.protocol.OperationContentRtc;

import java.io.Serializable;

/**
 * A call operation with who sent it, to whom, in which session.
 */
public class RichRtcInfo implements Serializable {
    public OperationContentRtc contentRtc;
    public long senderId;
    public String senderNick;
    public long selfId;
    public String selfNick;
    public String sessionId;
}
