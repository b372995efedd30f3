package com.alibaba.android.xcomponent.event;

/**
 * 事件监听器
 */
public interface IComponentEventListener<T> {
    /**
     * 事件触发回调
     *
     * @param data  事件触发时携带的数据信息
     */
    void onEvent(T data);
}
