package com.taobao.idlefish.protocol.tbs;

/**
 * UT 事件观察者，按 eventId 注册到 {@link PUtCollector}
 */
public interface UtDataObserver {
    void onReceiveUtData(UtData utData);
}
