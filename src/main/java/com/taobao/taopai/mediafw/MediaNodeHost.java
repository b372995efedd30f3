package com.taobao.taopai.mediafw;

import com.taobao.taopai.exception.CalledFromWrongThreadException;

/**
 *
 * Callback API to MediaPipeline from individual Nodes
 *
 */
public abstract class MediaNodeHost
{
    /**
     * Relayed by AbstractMediaNode to onSinkPortLinkEos when the producer on a sink port reaches
     * end of stream.
     */
    public static final int MESSAGE_SINK_PORT_LINK_EOS = 1;

    /**
     * Ensure current thread belongs to the Media Pipeline
     *
     * @throws CalledFromWrongThreadException if the current thread does not belong to the pipeline thread.
     */
    public abstract void ensureThread()
        throws CalledFromWrongThreadException;

    @Deprecated
    public abstract String getName();

    /**
     * Report an exception to the pipeline.
     */
    public abstract void reportError(Throwable exception, int source);

    public abstract void setRate(float playbackRate);

    public abstract void post(Runnable command);

    @Deprecated
    public abstract int getID();

    public abstract void setState(MediaNode.State state);

    /**
     * Signal EOS to other side of the port
     */
    public abstract void signalEndOfStream(int portIndex);

    public abstract void notifyPortLinked(int portIndex);

    public abstract void notifyPortUnlinked(int portIndex);

    /**
     * AbstractUseBufferNode sends MESSAGE_DRAIN through here and handles the same type in
     * onNodeMessage.
     */
    public abstract void sendNodeMessage(int messageType, int value);

    public abstract String getLongName();
}
