/*
 * Declares a Protocol whose one method takes an arbitrary bean object.
 */
package com.taobao.idlefish.protocol.datamanager;

import com.taobao.idlefish.protocol.Protocol;

public interface PDataManager extends Protocol {
    public void enterAnnotation(Object bean);
}
