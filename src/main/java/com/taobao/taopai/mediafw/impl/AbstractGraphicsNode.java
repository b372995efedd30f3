package com.taobao.taopai.mediafw.impl;

import android.support.annotation.NonNull;

import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.GraphicsDevice;
import com.taobao.taopai.util.ThreadCompat;

import java.io.IOException;

/**
 * Base class for a Media Pipeline filter node which performs graphics calculations using OpenGL ES.
 * <p>
 *     GPU thread context and scheduling are managed by {@link DefaultCommandQueue}.
 * </p>
 */
public class AbstractGraphicsNode extends MessageQueueNode {

    protected final DefaultCommandQueue commandQueue;
    protected final GraphicsDevice device;

    private final int flags;

    public AbstractGraphicsNode(@NonNull MediaNodeHost host, @NonNull DefaultCommandQueue commandQueue) {
        this(host, commandQueue, 0);
    }

    public AbstractGraphicsNode(@NonNull MediaNodeHost host, @NonNull DefaultCommandQueue commandQueue, int flags) {
        super(host);

        this.flags = flags;
        this.commandQueue = commandQueue;
        // The device is read once from the queue at construction.
        this.device = commandQueue.getDevice();
    }

    // when set, the close message is posted on unrealize instead of on close
    private boolean isCloseDeferred() {
        return (flags & 0x40000000) != 0;
    }

    protected void assertOnHandlerThread() {
        ThreadCompat.assertCurrentThread(commandQueue.getHandler());
    }

    @Override
    final void postMessage(int what, int arg1, int arg2, Object obj) {
        // Every message carries this node as its object, so there is no slot for a caller object.
        if (null != obj) {
            throw new IllegalArgumentException("object message is not supported");
        }
        commandQueue.sendMessage(what, arg1, arg2, this);
    }

    @Override
    public void close()
        throws IOException
    {
        if (isCloseDeferred()) {
            return;
        }

        // close message
        commandQueue.postMessage(WHAT_UNREALIZE, this);
    }

    @Override
    void postEncoded(int message)
    {
        // A message code that is already pending for this node is not posted a second time.
        if (commandQueue.getHandler().hasMessages(message, this)) {
            return;
        }

        commandQueue.postMessage(message, this);
    }

    @Override
    public int unrealize()
        throws Throwable
    {
        if (isCloseDeferred()) {
            // Deferred mode posts close here instead of in close, returns 1 and skips
            // super.unrealize.
            commandQueue.postMessage(WHAT_UNREALIZE, this);

            return 1;
        }

        return super.unrealize();
    }
}
