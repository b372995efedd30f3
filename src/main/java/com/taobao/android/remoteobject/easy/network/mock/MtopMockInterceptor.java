package com.taobao.android.remoteobject.easy.network.mock;

import com.taobao.idlefish.protocol.net.Interceptor;

/**
 * Gateway interceptor of the mock module; it leaves every answer as the gateway gave it.
 */
public class MtopMockInterceptor extends Interceptor {
}
