/*
 * Sends a chat message. send fills in the local id, sender and unread state, then sendNow marks
 * the message sending, stores it, adds it to the container and posts a sending event, all before
 * the request goes out. On success the server's id, version and time are stored and the container
 * is re-sorted; otherwise the message is marked failed. Each outcome posts its own event. resend
 * skips the filling step, so the message keeps its local id and sender.
 */
package com.taobao.fleamarket.message.messagecenter.send;

import com.alibaba.idlefish.msgproto.api.message.MessageSendReq;
import com.taobao.fleamarket.log.MessageLog;
import com.taobao.fleamarket.message.messagecenter.MessageHelper;
import com.taobao.fleamarket.message.messagecenter.PMessageBuilder;
import com.taobao.fleamarket.message.messagecenter.XMessageContainer;
import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.push.ProtoCallback;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * Sends a message of a session: it is stored and shown as sending, then takes the id and version
 * the server gives it, or is marked failed.
 */
public class XMessageSender {
    private final XMessageContainer container;

    public XMessageSender(XMessageContainer container) {
        this.container = container;
    }

    public void send(PMessage message) {
        // A local id of 0 means none was assigned yet. This id is also sent as the request's
        // clientId.
        if (message.localId == 0) {
            message.localId = PMessageBuilder.nextLocalId();
        }
        if (message.uid == 0) {
            Long me = MessageHelper.currentUserId();
            // With no logged-in user the sender stays 0.
            message.uid = me == null ? 0 : me;
        }
        message.readState = PMessage.READ_STATE_UNREAD;
        sendNow(message);
    }

    public void resend(PMessage message) {
        sendNow(message);
    }

    private void sendNow(final PMessage message) {
        message.sendState = PMessage.SEND_STATE_SENDING;
        message.save();
        // The container does not add a message its list already contains, so a resend does not
        // duplicate it.
        container.addSendingMessage(message);
        FWEvent.post(this, FWEventActionKey.FWAction_MessageListChange_Sending, message.sid, message);

        MessageSendReq request = new MessageSendReq();
        request.sessionId = message.sid;
        request.clientId = message.localId;
        request.content = message.messageContent;
        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new ProtoCallback<MessageSendReq.Data>(false) {
            @Override
            public void onSuccess(MessageSendReq.Data data) {
                // A reply without a result, or with success false, goes to onFailed with the error
                // code and reason; both are null when result is absent.
                if (data.result != null && data.result.success) {
                    message.messageId = data.messageId;
                    message.version = data.version;
                    if (data.timeStamp > 0) {
                        message.timeStamp = data.timeStamp;
                    }
                    message.sendState = PMessage.SEND_STATE_SUCCESS;
                    message.save();
                    // Re-sorting moves the message, now marked success, from the tail of sending
                    // messages into version order among the sent ones.
                    container.onMessageSent(message);
                    FWEvent.post(XMessageSender.this, FWEventActionKey.FWAction_MessageListChange_SendSuccess, message.sid, message);
                } else {
                    onFailed(data.result == null ? null : String.valueOf(data.result.errCode), data.result == null ? null : data.result.reason);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                MessageLog.e("XMessage", "send message failed: " + code + " " + msg);
                // The message stays in the container. It is only marked failed and stored, so
                // resend can retry it.
                message.sendState = PMessage.SEND_STATE_FAILED;
                message.save();
                FWEvent.post(XMessageSender.this, FWEventActionKey.FWAction_MessageListChange_SendFailed, message.sid, message);
            }
        });
    }
}
