/*
 * Callback for notifications posted under a name it was registered for.
 */
package com.taobao.idlefish.notification;

/**
 * 接收NotificationCenter按名字投递的通知
 */
public interface Observer {
    void onNotify(String name, Object obj);
}
