/*
 * Captures an OpenGL ES context's version, strings, extension list and integer limits into
 * JSON-mapped fields. initialize must run on a thread where that context is current. It reads
 * strings through GLES and splits the extension string. parseExtensions then turns the names into
 * an EnumSet, and that set, with the requested major version, decides which ES 3.0 limits are
 * queried. Limits that are not queried stay 0, and isVersion3OrHigher and supportsFenceSync read
 * the stored major version afterwards.
 */
package com.taobao.retrovk.opengl;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.EnumSet;

/**
 * @see android.opengl.GLES20
 * @see android.opengl.GLES30
 *
 */
public class GraphicsDeviceDescription {
    public static final int MAJOR_VERSION_2 = 2;
    public static final int MAJOR_VERSION_3 = 3;

    @JSONField(name = "versionMajor")
    public int versionMajor;
    @JSONField(name = "versionMinor")
    public int versionMinor;

    @JSONField(name = "vendor")
    public String vendor;
    @JSONField(name = "renderer")
    public String renderer;
    @JSONField(name = "version")
    public String version;
    @JSONField(name = "extensions")
    public String[] extensions;

    @JSONField(name = "maxTextureSize")
    public int maxTextureSize;
    @JSONField(name = "maxCubeMapTextureSize")
    public int maxCubeMapTextureSize;

    @JSONField(name = "max3DTextureSize")
    public int max3DTextureSize;
    @JSONField(name = "maxArrayTextureLayers")
    public int maxArrayTextureLayers;

    @JSONField(name = "maxVertexAttribs")
    public int maxVertexAttribs;

    @JSONField(name = "maxVaryingVectors")
    public int maxVaryingVectors;
    @JSONField(name = "maxVertexUniformVectors")
    public int maxVertexUniformVectors;

    @JSONField(name = "maxTextureImageUnits")
    public int maxTextureImageUnits;
    @JSONField(name = "maxVertexTextureImageUnits")
    public int maxVertexTextureImageUnits;
    @JSONField(name = "maxCombinedTextureImageUnits")
    public int maxCombinedTextureImageUnits;

    @JSONField(name = "maxColorAttachments")
    public int maxColorAttachments;
    @JSONField(name = "maxDrawBuffers")
    public int maxDrawBuffers;

    @JSONField(name = "maxSamples")
    public int maxSamples;

    /**
     * Turns extension name strings into known Extension constants; names with no matching constant
     * or null entries are skipped, duplicates collapse, and null input gives an empty set, never
     * null.
     */
    @NonNull
    static EnumSet<Extension> parseExtensions(@Nullable String[] extensions) {
        EnumSet<Extension> set = EnumSet.noneOf(Extension.class);

        if (null != extensions) {
            for (String ext : extensions) {
                Extension extension;

                try {
                    extension = Extension.valueOf(ext);
                } catch (Exception e) {
                    // valueOf throws for any name outside the enum, so unknown extensions are
                    // dropped instead of ending the loop.
                    continue;
                }

                set.add(extension);
            }
        }

        return set;
    }

    /**
     * Reads only index 0, so one holder array can be reused across calls; each value is returned
     * before the next query overwrites it.
     */
    private static int getInteger(int symbol, int[] valueHolder) {
        GLES.getInteger(symbol, valueHolder);
        return valueHolder[0];
    }

    /**
     * versionMajor is the caller's requested major version, not read from GL, and it alone decides
     * which ES 3.0 queries run below.
     */
    @SuppressLint("InlinedApi")
    public void initialize(int versionMajor) {
        int[] valueHolder = new int[1];

        // For 3 or higher the real version is asked from GL, so a 3.2 context passed 3 stores 3
        // and 2. Below 3 the passed value is kept with minor 0, since GL_MAJOR_VERSION is an ES
        // 3.0 symbol.
        if (MAJOR_VERSION_3 <= versionMajor) {
            this.versionMajor = getInteger(GLES30.GL_MAJOR_VERSION, valueHolder);
            this.versionMinor = getInteger(GLES30.GL_MINOR_VERSION, valueHolder);
        } else {
            this.versionMajor = versionMajor;
            this.versionMinor = 0;
        }

        this.vendor = GLES.glGetString(GLES20.GL_VENDOR);
        this.renderer = GLES.glGetString(GLES20.GL_RENDERER);
        this.version = GLES.glGetString(GLES20.GL_VERSION);

        String extensions = GLES.glGetString(GLES20.GL_EXTENSIONS);
        if (null != extensions) {
            // If GL returns null, extensions stays null and parseExtensions yields an empty set.
            this.extensions = extensions.split(" ");
        }

        EnumSet<Extension> extensionSet = parseExtensions(this.extensions);

        this.maxTextureImageUnits = getInteger(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, valueHolder);
        this.maxVertexTextureImageUnits = getInteger(GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, valueHolder);
        this.maxCombinedTextureImageUnits = getInteger(GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, valueHolder);

        this.maxTextureSize = getInteger(GLES20.GL_MAX_TEXTURE_SIZE, valueHolder);
        this.maxCubeMapTextureSize = getInteger(GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE, valueHolder);

        this.maxVertexAttribs = getInteger(GLES20.GL_MAX_VERTEX_ATTRIBS, valueHolder);

        this.maxVaryingVectors = getInteger(GLES20.GL_MAX_VARYING_VECTORS, valueHolder);
        this.maxVertexUniformVectors = getInteger(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, valueHolder);

        // From here each group is queried only when ES 3.0 or the matching extension provides it;
        // skipped fields keep their default 0.
        if (MAJOR_VERSION_3 <= versionMajor) {
            this.maxArrayTextureLayers = getInteger(GLES30.GL_MAX_ARRAY_TEXTURE_LAYERS, valueHolder);
        }

        // The extension path queries with the GLES30 symbols as well.
        if (MAJOR_VERSION_3 <= versionMajor || extensionSet.contains(Extension.GL_EXT_draw_buffers)) {
            this.maxColorAttachments = getInteger(GLES30.GL_MAX_COLOR_ATTACHMENTS, valueHolder);
            this.maxDrawBuffers = getInteger(GLES30.GL_MAX_DRAW_BUFFERS, valueHolder);
        }

        if (MAJOR_VERSION_3 <= versionMajor || extensionSet.contains(Extension.GL_OES_texture_3D)) {
            this.max3DTextureSize = getInteger(GLES30.GL_MAX_3D_TEXTURE_SIZE, valueHolder);
        }

        if (MAJOR_VERSION_3 <= versionMajor || extensionSet.contains(Extension.GL_EXT_multisampled_render_to_texture)) {
            this.maxSamples = getInteger(GLES30.GL_MAX_SAMPLES, valueHolder);
        }
    }

    /**
     * Reads the stored field: GL's reported major version when initialize got 3 or more, the
     * passed value otherwise, and 0, so false, before initialize runs.
     */
    public boolean isVersion3OrHigher() {
        return MAJOR_VERSION_3 <= this.versionMajor;
    }

    /**
     * Fence sync objects (glFenceSync) are core from OpenGL ES 3.0.
     */
    public boolean supportsFenceSync() {
        return isVersion3OrHigher();
    }
}
