package com.taobao.taopai.business;

/**
 * Callbacks of a configuration fetch.
 */
public interface IFetchConfigListener {
    void start(Object object);

    void success(Object object);

    void failure(Object object);
}
