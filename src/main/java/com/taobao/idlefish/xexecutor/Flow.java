/*
 * Collects steps in order and, on start, runs them all as one callable on the root executor,
 * feeding each step's result into the next and returning the last result through the XFuture. An
 * exception stops the remaining steps. It is passed to the handler together with the last good
 * value, then rethrown to the future.
 */
package com.taobao.idlefish.xexecutor;

import com.taobao.idlefish.protocol.xexecutor.XFuture;
import com.taobao.idlefish.protocol.xexecutor.flow.XFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Steps run in order on the background pool, each on what the previous one returned.
 */
public class Flow<V> implements XFlow<V> {
    private final List<Step<V>> steps = new ArrayList<>();
    /**
     * Holds only one handler; a later whenException call replaces the earlier one.
     */
    private ExceptionHandler<V> exceptionHandler;

    Flow(Class<V> clazz) {
    }

    @Override
    public XFlow<V> step(Step<V> step) {
        steps.add(step);
        return this;
    }

    @Override
    public XFlow<V> whenException(ExceptionHandler<V> handler) {
        exceptionHandler = handler;
        return this;
    }

    @Override
    public XFuture<V> start(final V data) {
        return XScheduler.getInstance().getRootExecutor().run(new Callable<V>() {
            @Override
            public V call() {
                V current = data;
                try {
                    for (Step<V> step : steps) {
                        current = step.run(current);
                    }
                } catch (Throwable e) {
                    // current still holds the value from the last step that succeeded; for
                    // example, it is the start data when the first step throws.
                    if (exceptionHandler != null) {
                        exceptionHandler.onException(current, e);
                    }
                    // Unchecked throwables keep their type, while checked ones are wrapped because
                    // call() here declares no exceptions.
                    if (e instanceof RuntimeException) {
                        throw (RuntimeException) e;
                    }
                    if (e instanceof Error) {
                        throw (Error) e;
                    }
                    throw new RuntimeException(e);
                }
                return current;
            }
        });
    }
}
