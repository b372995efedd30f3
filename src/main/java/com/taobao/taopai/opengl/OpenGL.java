/*
 * Native OpenGL entry points plus a Java helper that picks the texture-upload overload matching
 * how a ByteBuffer stores its bytes.
 */
package com.taobao.taopai.opengl;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class OpenGL {
    public static native int glReadPixels(int x, int y, @NonNull Bitmap result);

    public static void texImage2D(int target, int level, int internalFormat,
            int width, int height, int border, int surfaceFormat, int pixelType, ByteBuffer pixels)
    {
        // A heap buffer is passed as its backing array, with the offset formed as arrayOffset plus
        // position, e.g. a slice at array offset 16 with position 4 starts at byte 20.
        if (pixels.hasArray()) {
            glTexImage2D(
                target, level, internalFormat, width, height, border, surfaceFormat, pixelType,
                pixels.array(), pixels.arrayOffset() + pixels.position()
            );
        } else if (pixels.isDirect()) {
           glTexImage2D(
               target, level, internalFormat, width, height, border, surfaceFormat, pixelType,
               pixels, pixels.position()
           );
        }
    }
    /**
     * The two overloads differ only in whether pixels arrive as a Buffer or as a byte array.
     */
    public static native void glTexImage2D(int target, int level, int internalFormat,
            int width, int height, int border, int surfaceFormat, int pixelType, Buffer pixels,
            int pixelsOffset);

    public static native void glTexImage2D(int target, int level, int internalFormat,
            int width, int height, int border, int surfaceFormat, int pixelType, byte[] pixels,
            int pixelsOffset);
}
