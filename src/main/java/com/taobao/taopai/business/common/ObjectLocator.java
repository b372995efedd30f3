package com.taobao.taopai.business.common;

import java.io.Serializable;

/**
 * Hands out the objects of a scope (e.g. an activity's models and components) by type. It travels
 * in fragment arguments, hence Serializable.
 */
public interface ObjectLocator<K> extends Serializable {
    <T> T locate(K key, Class<T> type);
}
