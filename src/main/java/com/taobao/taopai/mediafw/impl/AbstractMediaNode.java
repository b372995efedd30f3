/*
 * Base MediaNode that has no ports and whose lifecycle steps do nothing and return 0. Host
 * messages are routed to overridable hooks. Pipeline commands are decoded by action number into
 * int, float or pair handlers, and each handler returns -2 unless a subclass overrides it.
 */
package com.taobao.taopai.mediafw.impl;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNode;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.ProducerPort;

import java.io.IOException;

/**
 * Minimal helper for implementing a Media Node
 */
public abstract class AbstractMediaNode implements MediaNode
{
    protected final MediaNodeHost host;

    public AbstractMediaNode(MediaNodeHost host) {
        this.host = host;
    }

    /*\
     *
     *  Overrideable Convenience Methods
     *
    \*/

    /**
     *  Relay messages from Host for standard use cases.
     */
    protected void onSinkPortLinkEos(int portIndex)
    {

    }

    /*\
     *
     *  Standard Implementation
     *
    \*/

    @Override
    public ProducerPort getSourcePort(int portIndex) {
        // Returns null for every index, so the node exposes no source port unless a subclass
        // overrides this.
        return null;
    }

    @Override
    public ConsumerPort getSinkPort(int portIndex) {
        return null;
    }

    @Override
    public int realize()
        throws Throwable
    {
        return 0;
    }

    @Override
    public int start()
        throws Throwable
    {
        return 0;
    }

    @Override
    public int stop()
        throws Throwable
    {
        return 0;
    }

    @Override
    public int unrealize()
        throws Throwable
    {
        return 0;
    }

    /**
     * Final, so subclasses react to link EOS through onSinkPortLinkEos; other host message codes
     * are ignored.
     */
    @Override
    public final void onHostMessage(int message, int portIndex)
    {
        switch (message) {
        case MediaNodeHost.MESSAGE_SINK_PORT_LINK_EOS:
            onSinkPortLinkEos(portIndex);
            break;
        default:
            break;
        }
    }

    @Override
    public void onNodeMessage(int messageType, int portIndex)
    {
        // Override me
    }

    // -2: command not supported
    protected int handleIntCommand(int cmd)
    {
        return -2;
    }

    protected int handleFloatCommand(float cmd)
    {
        return -2;
    }

    protected int handleCommandPair(int command, int value)
    {
        return -2;
    }

    // action: 1 = command pair, 2 = int command, 3 = float command
    protected final int dispatchCommand(int action, int param0, int param1)
    {
        switch (action) {
        case 1:
            return handleCommandPair(param0, param1);
        case 2:
            return handleIntCommand(param0);
        case 3:
            // The float arrives as raw bits in param0, as packed by
            // MediaPipelineSupport.setFloatParam; param1 is not read.
            return handleFloatCommand(Float.intBitsToFloat(param0));
        default:
            // An unknown action gets the same -2 as an unsupported command.
            return -2;
        }
    }

    @Override
    public int sendCommand(int command, int param0, int param1)
    {
        // Here the command argument is the action number (1, 2 or 3); the command value itself
        // travels in param0.
        return dispatchCommand(command, param0, param1);
    }

    @Override
    public void setSinkPortLink(int portIndex, ProducerPort port)
    {
        // With no ports by default, linking any index fails; a node that owns ports must override
        // both link methods.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setSourcePortLink(int portIndex, ConsumerPort downstream)
    {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void close()
        throws IOException
    {
        // override me
    }
}
