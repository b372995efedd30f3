package com.taobao.fleamarket.session;

import com.alibaba.idlefish.msgproto.domain.message.MessageContent;

/**
 * Rules of the message centre that depend on a session's or a message's type.
 */
public class MessageCenterHelper {
    /**
     * Session type of a chat between two users, the only one that shows read states.
     */
    public static final String SESSION_TYPE_SINGLE = "1";

    public static boolean isReadStateSupported(String sessionType) {
        return SESSION_TYPE_SINGLE.equals(sessionType);
    }

    /**
     * One line that stands for the content in a reminder.
     */
    public static String getContentSummary(MessageContent content) {
        if (content == null) {
            return "";
        }
        switch (content.contentType) {
            case 1:
                return content.text == null || content.text.text == null ? "" : content.text.text;
            case 2:
                return "[图片]";
            case 3:
                return "[语音]";
            default:
                return "[新消息]";
        }
    }
}
