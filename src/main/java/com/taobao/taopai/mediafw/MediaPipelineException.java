/*
 * Wraps a failure raised inside a pipeline node and tags it with the node's id, its name and a
 * source number, which show up in the message and in the error code.
 */
package com.taobao.taopai.mediafw;

import java.util.Locale;

public final class MediaPipelineException
    extends Exception
{
    /**
     * Node id.
     */
    public int nodeId;

    public String nodeName;

    /**
     * Source.
     */
    public int source;

    public MediaPipelineException(Throwable rootCause)
    {
        super(rootCause);
    }

    public int getCode()
    {
        // Sets the high bit, puts source in bit 16 and up, and puts the low 16 bits of nodeId
        // below it; source 2 with nodeId 5 gives 0x80020005.
        return 0x80000000 | (source << 16) | (nodeId & 0xFFFF);
    }

    @Override
    public String getMessage()
    {
        String prefix = String.format(Locale.ROOT, "[name=%s id=%d source=%d] ", nodeName, nodeId, source);

        String msg = super.getMessage();
        if (null == msg) {
            return prefix;
        } else {
            return prefix + msg;
        }
    }
}
