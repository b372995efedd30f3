package com.outside.shadow;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the device's Surface made from a SurfaceTexture (a producer of the texture's
 * buffer queue), which Robolectric's native-graphics Surface leaves without a window, so it can't
 * be locked. Such a surface gets a handle of its own; a canvas locked on it draws into no buffer
 * (the GL stand-in reads no texture content), and posting it tells the texture that a frame is
 * available, as a device's buffer queue does. Every other surface is Robolectric's.
 */
@Implements(Surface.class)
public class ShadowTextureSurface extends ShadowNativeSurface {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, WeakReference<SurfaceTexture>> TEXTURES = new ConcurrentHashMap<>();

    @RealObject
    private Surface surface;

    /** The texture behind a surface made from one, or null. */
    public static SurfaceTexture textureOf(Surface surface) {
        WeakReference<SurfaceTexture> texture = TEXTURES.get(ReflectionHelpers.<Long>getField(surface, "mNativeObject"));
        return texture == null ? null : texture.get();
    }

    @Implementation
    protected static long nativeCreateFromSurfaceTexture(SurfaceTexture texture) {
        // negative handles, apart from the native runtime's pointers
        long handle = -HANDLES.incrementAndGet();
        TEXTURES.put(handle, new WeakReference<>(texture));
        return handle;
    }

    @Implementation
    protected static long nativeLockCanvas(long handle, Canvas canvas, Rect dirty) {
        return TEXTURES.containsKey(handle) ? handle : ShadowNativeSurface.nativeLockCanvas(handle, canvas, dirty);
    }

    @Implementation
    protected static boolean nativeIsValid(long handle) {
        return TEXTURES.containsKey(handle) || (handle > 0 && ShadowNativeSurface.nativeIsValid(handle));
    }

    @Implementation
    protected static void nativeRelease(long handle) {
        if (TEXTURES.remove(handle) == null) {
            ShadowNativeSurface.nativeRelease(handle);
        }
    }

    @Override
    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        WeakReference<SurfaceTexture> texture = TEXTURES.get(ReflectionHelpers.<Long>getField(surface, "mNativeObject"));
        if (texture == null) {
            super.unlockCanvasAndPost(canvas);
            return;
        }
        ReflectionHelpers.setField(surface, "mLockedObject", 0L);
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, texture));
    }
}
