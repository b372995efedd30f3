package com.taobao.taopai.api.extension;

/**
 * A module that a page hosts for its lifetime: started and stopped with the page, closed when the
 * page is destroyed.
 */
public interface ExtensionModule {

    void start();

    void stop();

    void close();
}
