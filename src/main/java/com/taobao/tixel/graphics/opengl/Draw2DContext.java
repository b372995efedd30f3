/*
 * Base for a drawing context that draws from a parameter buffer and must be closed to release its
 * resources; the IMAGE_FORMAT constants name the image formats.
 */
package com.taobao.tixel.graphics.opengl;

import java.io.Closeable;
import java.nio.ByteBuffer;

abstract public class Draw2DContext implements Closeable
{
    static public final int IMAGE_FORMAT_NONE = 0;

    static public final int IMAGE_FORMAT_RGBA = 1;

    static public final int IMAGE_FORMAT_YCbCr420SP_IN_RGBA = 2;

    /**
     * Kept as a no-op; its arguments are ignored.
     */
    @Deprecated
    public void setLayoutHint(int direction, int minWidth, int minHeight) {

    }

    @Override
    public abstract void close();

    abstract public void draw(ByteBuffer param);
}
