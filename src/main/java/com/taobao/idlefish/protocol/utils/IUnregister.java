/*
 * Handle returned by a registration such as registerKeyboardVisibleListener.
 */
package com.taobao.idlefish.protocol.utils;

/**
 * 注销一个已注册的监听
 */
public interface IUnregister {
    void unregister();
}
