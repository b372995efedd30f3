package com.outside.shadow;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stands in for the device's buffer queue behind android.graphics.SurfaceTexture: a producer (the
 * camera or a decoder stand-in) queues a frame with its time and the consumer hears of it, unless
 * the frame replaces one not yet latched; updateTexImage latches the most recent frame, and
 * getTimestamp gives its time. Nothing is drawn, so the texture transform is the identity.
 */
@Implements(SurfaceTexture.class)
public class ShadowSurfaceTextureDevice extends ShadowSurfaceTexture {
    @RealObject
    private SurfaceTexture texture;
    private final AtomicReference<Long> queued = new AtomicReference<>();
    private volatile long timestamp;

    /** A frame for the texture, at the given time. */
    static void queueFrame(SurfaceTexture texture, long timestampNs) {
        ShadowSurfaceTextureDevice shadow = Shadow.extract(texture);
        if (null == shadow.queued.getAndSet(timestampNs)) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
    }

    @Implementation
    protected void nativeUpdateTexImage() {
        final Long next = queued.getAndSet(null);
        if (null != next) {
            timestamp = next;
        }
    }

    @Implementation
    protected long nativeGetTimestamp() {
        return timestamp;
    }

    @Implementation
    protected void nativeGetTransformMatrix(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }
}
