/*
 * Keeps a process-wide registry of named callbacks in four maps, one for each shape: no argument
 * and no result, argument only, result only, and argument plus result. Each register method stores
 * a Function under its name. execute, invoke, getResult and call each search only the map that
 * matches their shape, and they run the function directly on the caller's thread. An empty name,
 * or one missing from that map, prints a FunctionException stack trace and returns without a call,
 * or with null from the lookups that return a value.
 */
package com.taobao.taopai.container.base.function;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.HashMap;

public class FunctionManager {
    private static FunctionManager instance = null;
    private HashMap<String, FunctionNoParamNoResult> noParamNoResultFunctions = new HashMap<>();
    private HashMap<String, FunctionWithParamOnly> paramOnlyFunctions = new HashMap<>();
    private HashMap<String, FunctionWithResultOnly> resultOnlyFunctions = new HashMap<>();
    private HashMap<String, FunctionWithParamAndResult> paramAndResultFunctions = new HashMap<>();

    private FunctionManager() {

    }

    /**
     * Creates the instance on first use; all later calls return that same registry and its maps.
     */
    public static FunctionManager getInstance() {
        if (instance == null) {
            instance = new FunctionManager();
        }
        return instance;
    }

    /**
     * HashMap.put means that registering a second function with the same name replaces the first
     * in this map. Maps of other shapes are unaffected. Each register method returns this, so
     * registrations can be chained.
     */
    public FunctionManager registerNoParamNoResult(Fragment fragment, FunctionNoParamNoResult functionNoParamNoResult) {
        noParamNoResultFunctions.put(functionNoParamNoResult.name, functionNoParamNoResult);
        return this;
    }

    public FunctionManager registerParamAndResult(Fragment fragment, FunctionWithParamAndResult functionWithParamAndResult) {
        paramAndResultFunctions.put(functionWithParamAndResult.name, functionWithParamAndResult);
        return this;
    }

    public FunctionManager registerParamOnly(Fragment fragment, FunctionWithParamOnly functionWithParamOnly) {
        paramOnlyFunctions.put(functionWithParamOnly.name, functionWithParamOnly);
        return this;
    }

    public FunctionManager registerResultOnly(Fragment fragment, FunctionWithResultOnly functionWithResultOnly) {
        resultOnlyFunctions.put(functionWithResultOnly.name, functionWithResultOnly);
        return this;
    }

    /**
     * Only the argument-plus-result map is searched. With a non-null cls, Class.cast checks the
     * value and throws ClassCastException on a mismatch; with a null cls, the unchecked result
     * surfaces a wrong type only where the caller uses it. Example: a function named "scale" whose
     * apply returns 2 * param gives call("scale", 3, Integer.class) = 6.
     */
    public <Result, Param> Result call(String name, Param param, Class<Result> cls) {
        if (TextUtils.isEmpty(name) || paramOnlyFunctions == null) {
            return null;
        }
        Result result;
        FunctionWithParamAndResult<Result, Param> function = paramAndResultFunctions.get(name);
        if (function != null) {
            if (cls != null) {
                result = cls.cast(function.apply(param));
            } else {
                result = function.apply(param);
            }
            return result;
        }
        // The exception is thrown and caught in place only to print a trace. The caller gets null,
        // which is the same value a found function may return.
        try {
            throw new FunctionException(" has no this function:" + name);
        } catch (FunctionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like call but takes no argument and searches only the result-only map.
     */
    public <Result> Result getResult(String name, Class<Result> cls) {
        if (TextUtils.isEmpty(name) || paramOnlyFunctions == null) {
            return null;
        }
        Result result;
        FunctionWithResultOnly<Result> function = resultOnlyFunctions.get(name);
        if (function != null) {
            if (cls != null) {
                result = cls.cast(function.get());
            } else {
                result = function.get();
            }
            return result;
        }
        try {
            throw new FunctionException(" has no this function:" + name);
        } catch (FunctionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the found action and prints a trace only when the name is not registered.
     */
    public void execute(String name) {
        if (TextUtils.isEmpty(name) || noParamNoResultFunctions == null) {
            return;
        }
        FunctionNoParamNoResult function = noParamNoResultFunctions.get(name);
        if (function != null) {
            function.execute();
        }
        if (function == null) {
            try {
                throw new FunctionException(" has no this function:" + name);
            } catch (FunctionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes param to the argument-only function and returns as soon as it has run.
     */
    public <Param> void invoke(String name, Param param) {
        if (TextUtils.isEmpty(name) || paramOnlyFunctions == null) {
            return;
        }
        FunctionWithParamOnly<Param> function = paramOnlyFunctions.get(name);
        if (function != null) {
            function.accept(param);
            return;
        }
        try {
            throw new FunctionException(" has no this function:" + name);
        } catch (FunctionException e) {
            e.printStackTrace();
        }
    }
}
