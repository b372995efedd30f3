/*
 * Drives a compositor that draws a camera texture through its configured layers. The compositor is
 * created or passed in, and its layers are looked up once. setSurfaceSize initializes it. Each
 * frame then supplies data through setCameraFrame or render, with face data set between frames,
 * and release frees the compositor.
 */
package com.taobao.android.alimedia.processor;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taobao.android.alimedia.item.AMBeautyData;
import com.taobao.android.alimedia.item.AMShapeData;
import com.taobao.android.face3d.FaceDataLayout;
import com.taobao.tixel.api.stage.compat.Compositors;
import com.taobao.tixel.api.stage.compat.ConfiguredComposition;
import com.taobao.tixel.api.stage.compat.ConfiguredCompositor;
import com.taobao.tixel.api.stage.compat.FaceShaperLayer;
import com.taobao.tixel.api.stage.compat.SkinBeautifierLayer;
import com.taobao.tixel.api.stage.compat.TextureLayer;

@Deprecated
public final class AMProcessingEngine {

    private final ConfiguredCompositor compositor;
    private final ConfiguredComposition composition;
    private final SkinBeautifierLayer skinBeautifierLayer;
    private final FaceShaperLayer faceShaperLayer;
    private final TextureLayer textureLayer;

    private int surfaceWidth;
    private int surfaceHeight;

    public AMProcessingEngine(Context context) {
       this(Compositors.create(context, 0));
    }

    public AMProcessingEngine(ConfiguredCompositor compositor){
        this.compositor = compositor;
        this.composition = compositor.getComposition();

        // These layer references are fetched once from the composition and reused by every later
        // call.
        this.skinBeautifierLayer = composition.getLayer(SkinBeautifierLayer.class);
        this.faceShaperLayer = composition.getLayer(FaceShaperLayer.class);
        this.textureLayer = composition.getLayer(TextureLayer.class);
    }

    public void setSurfaceSize(int w, int h){
        // setFaceData without dimensions passes on this stored size, so before the first call here
        // it sends 0 by 0.
        surfaceWidth = w;
        surfaceHeight = h;
        compositor.initialize(w,h);
    }

    public ConfiguredCompositor getCompositor(){
        return compositor;
    }

    public void render(int texture, int target, int width, int height, int rawWidth, int rawHeight, float[] matrix){
        // The layer is sized by the source frame (rawWidth, rawHeight), while renderTo uses the
        // target width and height.
        textureLayer.setSize(rawWidth, rawHeight);
        textureLayer.setTexture(texture, target, matrix);
        compositor.renderTo(width, height);
    }

    public void setBeautyData(@NonNull AMBeautyData data){

    }

    public void setShapeData(@NonNull AMShapeData data){

    }

    public void setFaceData(GeometryData<FaceDataLayout> data){
        setFaceData(surfaceWidth, surfaceHeight, data);
    }

    public void setEnabled(boolean enabled){

    }

    public void setCameraFrame(byte[] bytes, int w, int h, boolean mirror){
        textureLayer.setCameraData(bytes, w, h, mirror);
    }

    public void enableBeauty(boolean enable){

    }

    public ConfiguredComposition getComposition() {
        return composition;
    }

    public void release(){
        // The compositor's own release runs before it is passed to Compositors.release.
        compositor.release();
        Compositors.release(compositor);
    }

    public void setFaceData(int w, int h, GeometryData<FaceDataLayout> data){
        // The face geometry goes straight to the face shaper layer along with the given width and
        // height.
        faceShaperLayer.setFaceData(w, h, data);
    }
}
