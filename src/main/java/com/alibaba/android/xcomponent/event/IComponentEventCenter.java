package com.alibaba.android.xcomponent.event;

import java.io.Serializable;

/**
 * 事件中心, 承担事件中转和投递的职责
 */
public interface IComponentEventCenter extends Serializable {
    /**
     * 注册事件监听， 每个监听相被保存起来，后续会以依次投递的方式一个个执行
     *
     * @param eventName       事件字符串
     * @param eventListenner  事件回调界面
     */
    void registerEvent(String eventName, IComponentEventListener eventListenner);

    /**
     * 发送事件
     *
     * @param eventName  事件字符串
     * @param data       事件相关数据
     */
    void sendEvent(String eventName, Object data);

    /**
     * 反注册事件监听
     *
     * @param eventName       事件字符串
     * @param eventListenner  事件回调界面
     */
    void unRegisterEvent(String eventName, IComponentEventListener eventListenner);
}
