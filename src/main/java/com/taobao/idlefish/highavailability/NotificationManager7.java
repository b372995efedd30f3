/*
 * One process-wide flag, set by register and read by isRegistered; both lock the class, so a set
 * is seen by other threads.
 */
package com.taobao.idlefish.highavailability;

/**
 * APM 通知注册，initApm 中在 APM 初始化之后调用一次；重复注册无效
 */
class NotificationManager7 {
    private static boolean registered = false;

    void register() {
        synchronized (NotificationManager7.class) {
            registered = true;
        }
    }

    static boolean isRegistered() {
        synchronized (NotificationManager7.class) {
            return registered;
        }
    }
}
