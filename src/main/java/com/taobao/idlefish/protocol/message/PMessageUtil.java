/*
 * Contract for per-conversation data keyed by user id: stored avatar and unread count clearing.
 */
package com.taobao.idlefish.protocol.message;

import com.taobao.idlefish.protocol.Protocol;

public interface PMessageUtil extends Protocol {

    // 保存会话用户头像信息
    void saveUserLogo(long argUid, String userIcon);

    // 取会话用户头像信息, 不可在主线程中调用
    String getUserLogo(long argUid);

    // 记录该会话的未读消息数清零
    void clearUnRead(long argUid);

}
