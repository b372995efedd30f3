/*
 * Thrown by XModuleCenter when dependency checking is on and a requested module isn't registered
 * yet.
 */
package com.taobao.idlefish.xmc;

import com.taobao.idlefish.base.FishRuntimeExeption;

/**
 * 检查运行期间出现的非法模块依赖
 */
public class ModuleDependsIllegal extends FishRuntimeExeption {

    public ModuleDependsIllegal(String message) {
        super(message);
    }
}
