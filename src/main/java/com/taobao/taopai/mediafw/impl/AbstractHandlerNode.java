/*
 * Message-queue node whose messages run on a Handler bound to the given Looper, with this node as
 * the Handler's callback. Work arriving from another thread becomes a message for that thread, and
 * work already on the handler thread runs at once.
 */
package com.taobao.taopai.mediafw.impl;

import android.os.Handler;
import android.os.Looper;

import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.util.ThreadCompat;

public abstract class AbstractHandlerNode extends MessageQueueNode {
    protected final Handler handler;

    public AbstractHandlerNode(MediaNodeHost host, Looper looper) {
        super(host);

        handler = new Handler(looper, this); // this.handleMessage
    }

    @Override
    final void postMessage(int what, int arg1, int arg2, Object obj) {
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    protected final void runOrPost(int process, int status, Object tag) {
        if (ThreadCompat.isCurrentThread(handler)) {
            // On the handler's thread the sample is processed at once. Elsewhere WHAT_PROCESS_SAMPLE
            // carries the same arguments to that thread, as WHAT_PROCESS_DONE does for the done path.
            dispatchProcessSample(process, status, tag);
        } else {
            handler.obtainMessage(WHAT_PROCESS_SAMPLE, process, status, tag).sendToTarget();
        }
    }

    protected final void runOrPostLater(int process, int status, Object tag) {
        if (ThreadCompat.isCurrentThread(handler)) {
            dispatchProcessDone(process, status, tag);
        } else {
            handler.obtainMessage(WHAT_PROCESS_DONE, process, status, tag).sendToTarget();
        }
    }

    @Override
    final void postEncoded(int message) {
        // Coalesces empty messages: while one with this code is still pending, no second one is
        // queued, so several requests made before the handler runs collapse into one.
        if (!handler.hasMessages(message)) {
            handler.sendEmptyMessage(message);
        }
    }
}
