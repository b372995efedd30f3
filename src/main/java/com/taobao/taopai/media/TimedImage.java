/*
 * Holds a reference-counted image value together with its timestamp, size and orientation. The
 * value and its Recycler are handed to AtomicRefCounted, and setDescription fills in size and
 * orientation from an ImageDescription.
 */
package com.taobao.taopai.media;

import android.support.annotation.NonNull;

import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.tixel.graphics.OrientationSupport;

public class TimedImage<T> extends AtomicRefCounted<T>
{
    private long timestamp;
    private int width;
    private int height;
    /**
     * Defaults to 0, just as width and height stay 0 until setDescription runs.
     */
    private int orientation = 0;

    public TimedImage(@NonNull T value, Recycler<T> recycler)
    {
        super(value, recycler);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setDescription(@NonNull ImageDescription description) {
        this.orientation = description.orientation;
        this.width = description.width;
        this.height = description.height;
    }

    /**
     * Combines the description's orientation with an extra rotation through
     * OrientationSupport.rotate instead of copying it.
     */
    public void setDescription(@NonNull ImageDescription description, int orientation) {
        this.orientation = OrientationSupport.rotate(description.orientation, orientation);
        this.width = description.width;
        this.height = description.height;
    }
}
