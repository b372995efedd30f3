package com.outside.shadow;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the device's GLES 2 textures (android.opengl.GLES20), over Robolectric's shadow, which
 * names them: the thread's context keeps the active unit and the texture bound to each unit and target,
 * and a texture keeps the image uploaded to it (ShadowGLUtilsDevice) until it is deleted. Nothing is drawn.
 */
@Implements(GLES20.class)
public class ShadowGLES20Device extends ShadowGLES20 {

    private static final Map<Integer, Bitmap> IMAGES = new ConcurrentHashMap<>();
    /** Per thread (the context current on it): "unit" and "unit/target" to the texture bound there. */
    private static final ThreadLocal<Map<String, Integer>> BOUND = ThreadLocal.withInitial(HashMap::new);

    private static String slot(int target) {
        return BOUND.get().getOrDefault("unit", GLES20.GL_TEXTURE0) + "/" + target;
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        BOUND.get().put("unit", texture);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        BOUND.get().put(slot(target), texture);
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = offset; i < offset + n; i++) {
            IMAGES.remove(textures[i]);
        }
    }

    /** The texture's image becomes a copy of the bitmap, which its caller may recycle. */
    static void setImage(int target, Bitmap bitmap) {
        final Integer texture = BOUND.get().get(slot(target));
        if (null != texture && 0 != texture) {
            IMAGES.put(texture, bitmap.copy(bitmap.getConfig(), false));
        }
    }

    /** The images the textures hold now. */
    public static List<Bitmap> images() {
        return new ArrayList<>(IMAGES.values());
    }
}
