package com.outside.shadow;

import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;

import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands in for the device's buffer queue behind android.media.ImageReader: an image carries the
 * time its producer (the camera stand-in) gave the frame, where Robolectric's counts images.
 */
@Implements(ImageReader.class)
public class ShadowImageReaderDevice extends ShadowImageReader {
    private static final Map<Surface, Queue<Long>> TIMES = new WeakHashMap<>();

    /** A frame's time, for the next image the reader behind the surface hands out. */
    static void queueTime(Surface surface, long timestampNs) {
        synchronized (TIMES) {
            Queue<Long> times = TIMES.get(surface);
            if (null == times) {
                times = new ConcurrentLinkedQueue<>();
                TIMES.put(surface, times);
            }
            times.add(timestampNs);
        }
    }

    @Override
    @Implementation
    protected int nativeImageSetup(Image image) {
        final int result = super.nativeImageSetup(image);
        final Queue<Long> times;
        synchronized (TIMES) {
            times = TIMES.get(nativeGetSurface());
        }
        final Long time = null == times ? null : times.poll();
        if (0 == result && null != time) {
            ((ShadowSurfaceImage) Shadow.extract(image)).setTimeStamp(time);
        }
        return result;
    }
}
