package com.taobao.idlefish.xexecutor;

/**
 * Thread of its own for a runnable that loops.
 */
public class XThread extends Thread {
    public XThread(String name, Runnable runnable) {
        super(runnable, name);
    }
}
