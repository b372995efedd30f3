/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: a request names its API and carries its public fields as parameters; the
 * answer's data is parsed into the callback's type.
 */
package com.alibaba.idlefish.msgproto.api.message;

import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.BaseApiProtocol;

@ApiConfig(apiName = "mtop.taobao.idlemessage.message.topn", apiVersion = "1.0")
public class MessageTopnReq extends BaseApiProtocol<Object, ResponseParameter<MessageTopnRes.Data>> {
    public long sessionId;
    public int topn;
}
