/*
 * Adapts a MediaNode to DefaultNodeHolder by forwarding realize, start, stop, unrealize, commands
 * and node messages to the held node. Host message 1 is sent both by drive, with port -1, and by
 * sendEosToPort, with the given port id.
 */
package com.taobao.taopai.mediafw.impl;

import com.taobao.taopai.mediafw.MediaNode;
import com.taobao.tixel.logging.Log;

import java.io.IOException;

class DefaultMediaNodeHost<N extends MediaNode> extends DefaultNodeHolder<N> {
    private static final String TAG = "DefaultMediaNodeHost";

    public DefaultMediaNodeHost(DefaultMediaPipeline pipeline, int nodeId, String name) {
        super(pipeline, nodeId, name);
    }

    @Override
    void release() {
        // A close failure is logged rather than thrown, so release always returns normally after
        // an IOException.
        try {
            get().close();
        } catch (IOException exception) {
            Log.errorFormat(TAG, "Node(%d, %s) close", exception, id, name);
        }
    }

    @Override
    int sendCommand(int command, int arg1, int arg2) {
        return get().sendCommand(command, arg1, arg2);
    }

    @Override
    protected int doRealize() throws Throwable {
        return get().realize();
    }

    @Override
    protected int doStart() throws Throwable {
        return get().start();
    }

    @Override
    protected int doStop() throws Throwable {
        return get().stop();
    }

    @Override
    void onNodeMessage(int what, int arg1) {
        get().onNodeMessage(what, arg1);
    }

    @Override
    void drive() {
        get().onHostMessage(1, -1);
    }

    @Override
    protected int doUnrealize() throws Throwable {
        return get().unrealize();
    }

    @Override
    void sendEosToPort(int portId) {
        get().onHostMessage(1, portId);
    }
}
