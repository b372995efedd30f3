/*
 * Base for named callables, where the name is the FunctionManager lookup key.
 */
package com.taobao.taopai.container.base.function;

public abstract class Function {
    public String name;

    public Function(String name) {
        this.name = name;
    }
}
