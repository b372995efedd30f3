/*
 * Live camera composition that builds a scene graph from a camera texture, a beautifier and
 * face-shaper shader effect, and a drawing element, and exposes three layer objects through
 * getLayer that forward settings into it. Beautifier and shaper settings are stored in fields
 * whenever they arrive and pushed to the effect by updateEffects. updateEffects does nothing until
 * prepare has built the scene, so settings made earlier are applied on the first prepare.
 * applySnapshot feeds document drawing tracks into the drawing element. release discards the
 * scene, and a later prepare builds a new one.
 */
package com.taobao.tixel.stage.android;

import android.content.res.AssetManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.android.alimedia.processor.GeometryData;
import com.taobao.android.face3d.FaceDataLayout;
import com.taobao.taopai.stage.DrawingElement;
import com.taobao.taopai.stage.SceneElement;
import com.taobao.taopai.stage.ShaderEffectElement;
import com.taobao.taopai.stage.TextureElement;
import com.taobao.taopai.stage.fx.BeautifierShaperEffect;
import com.taobao.tixel.api.stage.compat.FaceShaperLayer;
import com.taobao.tixel.api.stage.compat.Layer;
import com.taobao.tixel.api.stage.compat.SkinBeautifierLayer;
import com.taobao.tixel.api.stage.compat.TextureLayer;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

public class LiveConfiguredComposition extends AbstractConfiguredComposition {
    /**
     * Camera byte frames and enabling are ignored here; only the size and texture calls have an
     * effect.
     */
    private final TextureLayer textureLayer = new TextureLayer() {
        @Override
        public void setCameraData(byte[] data, int aCameraWidth, int aCameraHeight, boolean isFrontCamera) {
        }

        @Override
        public void setEnabled(boolean enabled) {
        }

        // Stores the output size that the compositor reads through getWidth and getHeight when
        // rendering; it does not touch the scene.
        @Override
        public void setSize(final int width, final int height) {
            LiveConfiguredComposition.this.width = width;
            LiveConfiguredComposition.this.height = height;
        }

        // Calls made before prepare or after release are dropped, as there is no texture element
        // then.
        @Override
        public void setTexture(int textureId, int target, @Nullable float[] matrix) {
            if (null != texture) {
                texture.setTexture(target, textureId, matrix);
            }
        }
    };

    /**
     * Both setters store the value and refresh the effect; setEnabled only refreshes when the flag
     * actually changes.
     */
    private final SkinBeautifierLayer skinBeautifierLayer = new SkinBeautifierLayer() {
        @Override
        public void setBeautifierParameterSet(float[] args) {
            beautifierParams = args;
            updateEffects();
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (beautifierEnabled != enabled) {
                beautifierEnabled = enabled;
                updateEffects();
            }
        }
    };

    private final FaceShaperLayer faceShaperLayer = new FaceShaperLayer() {
        @Override
        public void setEnabled(boolean enabled) {
            if (faceShaperEnabled != enabled) {
                faceShaperEnabled = enabled;
                updateEffects();
            }
        }

        @Override
        public void setShaperParameterSet(float[] args) {
            shaperParams = args;
            updateEffects();
        }

        @Override
        public void setFaceData(int cameraWidth, int cameraHeight, @NonNull GeometryData<FaceDataLayout> data) {
            // Face data goes to the effect directly rather than through updateEffects, and it is
            // dropped while no scene exists.
            if (null != beautifierEffect) {
                beautifierEffect.setFaceData(data);
            }
        }
    };

    private final Handler handler;
    private SceneElement scene;

    @Override
    public void applySnapshot(@NonNull final DocumentSnapshot snapshot, final int mask) {
        // Only the drawing bit 0x400 is handled, and only after prepare; the snapshot's sticker
        // track is not used here.
        if (0 != (mask & 0x400) && null != drawingElement) {
            drawingElement.setTrack(snapshot.trackGroup);
            final int width = snapshot.viewBox[2];
            final int height = snapshot.viewBox[3];
            // A view box with zero or negative width or height is passed as null: {0, 0, 0, 0}
            // gives null, while {0, 0, 720, 1280} passes the snapshot's own array.
            final boolean usingViewBox = width > 0 && height > 0;
            drawingElement.setViewBox(usingViewBox ? snapshot.viewBox : null);
        }
    }

    SceneElement getScene() {
        return scene;
    }

    public void prepare(final AssetManager am, int width, int height) {
        // The scene is built once per prepare/release cycle; repeated prepare calls only resize
        // the drawing surface and reapply the effects.
        if (null == scene) {
            scene = new SceneElement();
            texture = new TextureElement();
            texture.setAlpha(Float.NaN);
            scene.appendChild(texture);
            shaderEffect = new ShaderEffectElement();
            beautifierEffect = new BeautifierShaperEffect(am);
            shaderEffect.setEffect(beautifierEffect);
            scene.appendChild(shaderEffect);
            drawingElement = new DrawingElement();
            scene.appendChild(drawingElement);
        }
        drawingElement.setSurfaceSize(width, height);
        updateEffects();
        // A custom analytics event is sent on every prepare call, including calls that reuse the
        // existing scene.
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("liveprocess");
        builder.setEventPage("taopai");
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * Each effect gets its parameters only when they are set and its layer is enabled, otherwise
     * null, and the shader effect stays visible while at least one of the two is active. Example:
     * beautifier params set and enabled with the shaper disabled gives beautifier params, shaper
     * null, visible true.
     */
    void updateEffects() {
        if (null == shaderEffect) {
            return;
        }
        final boolean hasBeautifierParams = hasBeautifierParams();
        beautifierEffect.setBeautifierParameterSet(hasBeautifierParams ? beautifierParams : null);
        final boolean hasShaperParams = hasShaperParams();
        beautifierEffect.setShaperParameterSet(hasShaperParams ? shaperParams : null);
        shaderEffect.setVisible(hasBeautifierParams || hasShaperParams);
    }

    private boolean hasBeautifierParams() {
        return null != beautifierParams && beautifierEnabled;
    }

    private boolean hasShaperParams() {
        return null != shaperParams && faceShaperEnabled;
    }

    /**
     * Only the scene is released explicitly; the other elements are dropped by clearing
     * references, and width, height and stored parameters survive for the next prepare.
     */
    public void release() {
        if (null != scene) {
            scene.release();
            texture = null;
            shaderEffect = null;
            beautifierEffect = null;
            scene = null;
            drawingElement = null;
        }
    }

    public LiveConfiguredComposition(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Default output size used by renderTo until TextureLayer.setSize changes it.
     */
    private int width = 720;
    private int height = 1280;
    private TextureElement texture;
    private ShaderEffectElement shaderEffect;
    private BeautifierShaperEffect beautifierEffect;
    private boolean beautifierEnabled;
    private float[] beautifierParams;
    private boolean faceShaperEnabled;
    private float[] shaperParams;
    private DrawingElement drawingElement;

    /**
     * Classes are compared by identity, so only the three exact layer interfaces return an object;
     * any other class, including a subtype, gives null.
     */
    @Override
    public <T extends Layer> T getLayer(Class<T> klass) {
        if (FaceShaperLayer.class == klass) {
            return klass.cast(faceShaperLayer);
        }
        if (SkinBeautifierLayer.class == klass) {
            return klass.cast(skinBeautifierLayer);
        }
        if (TextureLayer.class == klass) {
            return klass.cast(textureLayer);
        }
        return null;
    }
}
