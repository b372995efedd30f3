/*
 * Base for a render target that reports its pixel size and can be closed. It carries a frame
 * timestamp that stays INVALID_TIMESTAMP until setTimestamp is called.
 */
package com.taobao.taopai.opengl;

import java.io.Closeable;

public abstract class RenderOutput implements Closeable
{
    public static final long INVALID_TIMESTAMP = Long.MIN_VALUE;

    private long timestamp = INVALID_TIMESTAMP;

    public abstract void updateSize();

    @Override
    public abstract void close();

    public abstract int getHeight();

    public long getTimestamp() {
        return timestamp;
    }

    public abstract int getWidth();

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
