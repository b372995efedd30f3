/*
 * Named action with no input or output, run through FunctionManager.execute.
 */
package com.taobao.taopai.container.base.function;

public abstract class FunctionNoParamNoResult extends Function {
    public FunctionNoParamNoResult(String name) {
        super(name);
    }

    public abstract void execute();
}
