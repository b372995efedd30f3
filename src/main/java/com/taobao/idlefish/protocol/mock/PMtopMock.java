/*
 * Contract for API mocking: debug mock data per key, switches for server-side, asset-first and
 * peer-to-peer mocking with a stored mock string, a MockApi-to-JSON lookup, and an Interceptor for
 * the network layer.
 */
package com.taobao.idlefish.protocol.mock;

import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.protocol.net.Interceptor;

import java.util.Map;

public interface PMtopMock extends Protocol {

    /**
     * 根据api名读取debug配置的mock数据
     */
    String getDebugMocking(String globalKey);

    /**
     * 设置mock
     */
    void setDebugMocking(Map<String, String> map);

    boolean isUseAssetMockFirst();

    /**
     * 是否启用服务端Mock
     */
    boolean isEnableMock();

    /**
     * 本地Mock优先
     */
    void enableAssetMockFirst(boolean enable);

    void enableMock(boolean enable);

    void enableP2pMock(boolean enable);

    String getP2pMockString();

    void setP2pMockString(String mockString);

    boolean isP2pMockEnable();

    String getMockJson(MockApi mockApi);

    Interceptor getMtopInterceptor();
}
