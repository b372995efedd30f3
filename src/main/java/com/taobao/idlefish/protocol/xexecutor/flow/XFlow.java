package com.taobao.idlefish.protocol.xexecutor.flow;

import com.taobao.idlefish.protocol.xexecutor.XFuture;

/**
 * Steps run one after another in the background, each on the data the previous one returned. A
 * step that throws ends the flow and hands the data and the error to the exception handler.
 */
public interface XFlow<V> {

    interface Step<V> {
        V run(V data) throws Exception;
    }

    interface ExceptionHandler<V> {
        void onException(V data, Throwable e);
    }

    XFlow<V> step(Step<V> step);

    XFlow<V> whenException(ExceptionHandler<V> handler);

    XFuture<V> start(V data);
}
