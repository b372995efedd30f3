/*
 * Named supplier of a Result, read through FunctionManager.getResult with no argument.
 */
package com.taobao.taopai.container.base.function;

public abstract class FunctionWithResultOnly<Result> extends Function {
    public FunctionWithResultOnly(String name) {
        super(name);
    }

    public abstract Result get();
}
