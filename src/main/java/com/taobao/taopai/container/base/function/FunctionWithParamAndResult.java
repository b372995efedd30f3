/*
 * Named function from Param to Result, invoked by FunctionManager.call through apply.
 */
package com.taobao.taopai.container.base.function;

public abstract class FunctionWithParamAndResult<Result, Param> extends Function {
    public FunctionWithParamAndResult(String name) {
        super(name);
    }

    public abstract Result apply(Param param);
}
