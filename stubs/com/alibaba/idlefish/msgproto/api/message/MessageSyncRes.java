/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: a request names its API and carries its public fields as parameters; the
 * answer's data is parsed into the callback's type.
 */
package com.alibaba.idlefish.msgproto.api.message;

import com.alibaba.idlefish.msgproto.domain.message.Message;
import java.util.List;
import com.alibaba.idlefish.msgproto.domain.common.Result;
import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;

public class MessageSyncRes extends ResponseParameter<MessageSyncRes.Data> {
    public static class Data implements Serializable {
        public Result result;
        public long sessionId;
        public List<Message> messages;
        public boolean hasMore;
    }
}
