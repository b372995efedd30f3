/*
 * Drives a compositor built by DefaultEngine to draw an input texture. The texture goes either
 * through beauty layers (skin beautifier and face shaper) or through a color-table filter. The
 * constructor looks up the four layers once. onSurfaceChanged has to run before render or
 * updateFaceData, since it records the surface size both use and initializes the compositor.
 * release frees the compositor.
 */
package com.taobao.taopai.stage;

import android.content.Context;
import android.opengl.GLES20;

import com.taobao.android.alimedia.processor.DefaultEngine;
import com.taobao.android.alimedia.processor.GeometryData;
import com.taobao.android.face3d.FaceDataLayout;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.tixel.api.stage.compat.ColorTableFilterLayer;
import com.taobao.tixel.api.stage.compat.ConfiguredComposition;
import com.taobao.tixel.api.stage.compat.ConfiguredCompositor;
import com.taobao.tixel.api.stage.compat.FaceShaperLayer;
import com.taobao.tixel.api.stage.compat.SkinBeautifierLayer;
import com.taobao.tixel.api.stage.compat.TextureLayer;

public class SurfaceTextureRender {
    private static final String TAG = "Renderer";

    /**
     * Field offsets and record stride passed to GeometryData so it can read face records out of a
     * ResourceView's storage.
     */
    public static final FaceDataLayout ST_LAYOUT = new FaceDataLayout();
    static {
        ST_LAYOUT.stride = 1312;
        ST_LAYOUT.score = 16;
        ST_LAYOUT.landmark = 20;
        ST_LAYOUT.bounds = 0;
        ST_LAYOUT.orientation = 1292;
        ST_LAYOUT.visibility = 868;
    }

    private int width;
    private int height;

    private final ConfiguredCompositor compositor;
    private final SkinBeautifierLayer skinBeautifierLayer;
    private final FaceShaperLayer faceShaperLayer;
    private final ColorTableFilterLayer colorFilterLayer;

    private final TextureLayer textureLayer;

    public SurfaceTextureRender(Context context) {
        compositor = new DefaultEngine(context, 6);
        com.taobao.tixel.api.stage.compat.ConfiguredComposition compositorGraph = compositor.getComposition();
        skinBeautifierLayer = compositorGraph.getLayer(SkinBeautifierLayer.class);
        faceShaperLayer = compositorGraph.getLayer(FaceShaperLayer.class);
        colorFilterLayer = compositorGraph.getLayer(ColorTableFilterLayer.class);
        textureLayer = compositorGraph.getLayer(TextureLayer.class);
    }

    public void updateFaceData(ResourceView resourceView) {
        // Uses the width and height stored by onSurfaceChanged, which are 0 before its first call.
        GeometryData geometry = new GeometryData(resourceView.getCount(), resourceView.getStorage(), ST_LAYOUT);

        faceShaperLayer.setFaceData(width, height, geometry);
    }

    /**
     * The parameters take height before width. These arguments only size the final renderTo
     * output; the texture layer is sized from the stored surface dimensions.
     */
    public void render(boolean beauty, int target, int texture, int height, int width, float[] matrix, BeautyComposition composition) {
        if (beauty) {
            // The two branches are exclusive: each enables one set of layers and disables the
            // other, so flipping the flag between frames fully swaps what is drawn.
            colorFilterLayer.setEnabled(false);

            SkinBeautifierElement skinBeautifier = composition.skinBeautifier;
            skinBeautifierLayer.setEnabled(skinBeautifier.enabled);
            // Parameters are pushed only while enabled; a disabled layer keeps whatever set it
            // last received.
            if (skinBeautifier.enabled) {
                skinBeautifierLayer.setBeautifierParameterSet(skinBeautifier.parameters);
            }

            FaceShaperElement faceShaper = composition.faceShaper;
            faceShaperLayer.setEnabled(faceShaper.enabled);
            if (faceShaper.enabled) {
                faceShaperLayer.setShaperParameterSet(faceShaper.parameters);
            }
        } else {

            ColorFilterElement colorFilter = composition.colorFilter;
            colorFilterLayer.setEnabled(true);
            // The palette path is reapplied on every frame in this mode.
            colorFilterLayer.setColorTablePath(colorFilter.getColorPalettePath());

            skinBeautifierLayer.setEnabled(false);
            faceShaperLayer.setEnabled(false);
        }

        textureLayer.setSize(this.width, this.height);
        // Argument order here is texture, then target, then matrix.
        textureLayer.setTexture(texture, target, matrix);

        compositor.renderTo(width, height);
    }

    public void onSurfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        // A GLES20 call, so a GL context must be current on the calling thread.
        GLES20.glViewport(0, 0, width, height);
        if (null != compositor) {
            compositor.initialize(this.width, this.height);
        }
    }

    public void release() {
        compositor.release();
    }
}
