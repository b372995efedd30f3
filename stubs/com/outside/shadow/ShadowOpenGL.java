package com.outside.shadow;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;

/**
 * Stands in for the stage library's GL helpers (com.taobao.taopai.opengl.OpenGL). Nothing is drawn
 * here, so a read leaves the bitmap as it is and reports GL_NO_ERROR; uploads are dropped.
 */
@Implements(className = "com.taobao.taopai.opengl.OpenGL", isInAndroidSdk = false)
public class ShadowOpenGL {

    @Implementation
    protected static int glReadPixels(int x, int y, Bitmap result) {
        return 0;
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                       int surfaceFormat, int pixelType, Buffer pixels, int pixelsOffset) {
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                       int surfaceFormat, int pixelType, byte[] pixels, int pixelsOffset) {
    }
}
