/*
 * Thrown in debug builds when a module that is not lazy is requested before it was built and
 * registered.
 */
package com.taobao.idlefish.xmc;

import com.taobao.idlefish.base.FishRuntimeExeption;

public class ModuleNotInitExecption extends FishRuntimeExeption {

    public ModuleNotInitExecption(String message) {
        super(message);
    }

    public ModuleNotInitExecption(Throwable cause) {
        super(cause);
    }
}
