package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * Stands in for the device's image buffers behind android.media.ImageReader: Robolectric's image
 * reader images have no planes; this gives an RGBA or single-plane image one
 * plane of zeroed pixels of the image's size, as a device buffer that nothing drew into.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowSurfaceImagePlanes extends ShadowImageReader.ShadowSurfaceImage {

    @RealObject
    Object realImage;

    @Implementation
    protected Object[] nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
        final int width = getWidth();
        final int height = getHeight();
        final Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        final Constructor<?> constructor = planeClass.getDeclaredConstructor(realImage.getClass(), int.class, int.class, ByteBuffer.class);
        constructor.setAccessible(true);
        final Object planes = java.lang.reflect.Array.newInstance(planeClass, 1);
        java.lang.reflect.Array.set(planes, 0, constructor.newInstance(realImage, width * 4, 4, ByteBuffer.allocateDirect(width * height * 4)));
        return (Object[]) planes;
    }
}
