/*
 * Holds one annotation entry as public fields that round-trip through fastjson via obtain and
 * toString; its type decides how getKey and getName form identifiers.
 */
package com.idlefish.blink;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class AnnotationRecord implements Serializable {
    public static final int TYPE_MODULE = 1;
    public static final int TYPE_MODULE_INIT = 2;
    public static final int TYPE_EXEC_INIT = 3;

    public String phase;
    public String process;
    public String className;
    public String methodName;
    public String protocol;
    public String[] depends;
    public int type;
    public String thread;
    public int prefer = 0;

    /**
     * Any parse failure is swallowed and returned as null, so callers must check for null.
     */
    public static AnnotationRecord obtain(String json) {
        try {
            return JSON.parseObject(json, AnnotationRecord.class);
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Only module records key on the bare class name; any other type, known or not, joins class,
     * method and process, e.g. A.init.main.
     */
    public String getKey() {
        if (type == TYPE_MODULE) {
            return className;
        } else if (type == TYPE_MODULE_INIT) {
            return className + "." + methodName + "." + process;
        } else if (type == TYPE_EXEC_INIT) {
            return className + "." + methodName + "." + process;
        }
        return className + "." + methodName + "." + process;
    }

    /**
     * Module and module-init records are named by protocol; all other types use class and method,
     * e.g. A.init.
     */
    public String getName() {
        if (type == TYPE_MODULE) {
            return protocol;
        } else if (type == TYPE_MODULE_INIT) {
            return protocol;
        } else if (type == TYPE_EXEC_INIT) {
            return className+"."+methodName;
        }
        return className+"."+methodName;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
