/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: a request names its API and carries its public fields as parameters; the
 * answer's data is parsed into the callback's type.
 */
package com.alibaba.idlefish.msgproto.api.message;

import com.alibaba.idlefish.msgproto.domain.common.Result;
import com.alibaba.idlefish.msgproto.domain.message.MessageContent;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.BaseApiProtocol;

import java.io.Serializable;

@ApiConfig(apiName = "mtop.taobao.idlemessage.message.send", apiVersion = "1.0")
public class MessageSendReq extends BaseApiProtocol<Object, ResponseParameter<MessageSendReq.Data>> {
    public long sessionId;
    /** The sender's id of the message, so that a resend is not stored twice. */
    public long clientId;
    public MessageContent content;

    public static class Data implements Serializable {
        public Result result;
        public long messageId;
        public long version;
        public long timeStamp;
    }
}
