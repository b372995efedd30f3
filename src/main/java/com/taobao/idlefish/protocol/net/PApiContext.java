/*
 * Protocol exposing a date value, logout, and send, which pairs an API description with its typed
 * callback.
 */
package com.taobao.idlefish.protocol.net;

import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.protocol.net.api.BaseApiProtocol;

public interface PApiContext extends Protocol {

    long getDate();

    void logout();

    <T, A extends ResponseParameter> void send(BaseApiProtocol<T, A> api, ApiCallBack<A> listener);
}
