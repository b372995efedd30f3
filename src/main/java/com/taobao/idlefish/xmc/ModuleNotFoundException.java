/*
 * Signals that no implementation is mapped for a protocol, or that building it threw, with the
 * failure wrapped as the cause.
 */
package com.taobao.idlefish.xmc;

import com.taobao.idlefish.base.FishRuntimeExeption;

public class ModuleNotFoundException extends FishRuntimeExeption {
    public ModuleNotFoundException(String message) {
        super(message);
    }

    public ModuleNotFoundException(Throwable e) {
        super(e);
    }
}
