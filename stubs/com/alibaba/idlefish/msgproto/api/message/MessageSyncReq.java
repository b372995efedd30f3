/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: a request names its API and carries its public fields as parameters; the
 * answer's data is parsed into the callback's type.
 */
package com.alibaba.idlefish.msgproto.api.message;

import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.BaseApiProtocol;

@ApiConfig(apiName = "mtop.taobao.idlemessage.message.sync", apiVersion = "1.0")
public class MessageSyncReq extends BaseApiProtocol<Object, ResponseParameter<MessageSyncRes.Data>> {
    public long sessionId;
    /** Where the page starts: a time stamp, a version or a page number, after type. */
    public long start;
    public long version;
    public Integer fetchs;
    /** 1 by time stamp, 2 by version, 3 by page. */
    public int type;
}
