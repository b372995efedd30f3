/*
 * Named consumer of a Param, reached through FunctionManager.invoke, returning nothing.
 */
package com.taobao.taopai.container.base.function;

public abstract class FunctionWithParamOnly<Param> extends Function {
    public FunctionWithParamOnly(String name) {
        super(name);
    }

    public abstract void accept(Param param);
}
