package com.taobao.idlefish.xframework.util.lazyinit;

/**
 * Something set up off the calling thread, that users wait for through LazyInitMonitor.
 */
public interface ILazyInitializer {

    boolean initialized();

    String tag();
}
