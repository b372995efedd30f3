/*
 * Builds a native beautifier shader effect. `createNativeEffect` decodes a white texture from
 * assets and reads four shader sources under the prefix, then passes them all to the native
 * factory. The bitmap is recycled whether that call returns or throws. `setBeautifierParameterSet`
 * pushes two values into the owning element. Face data and shaper parameters are accepted but have
 * no effect here.
 */
package com.taobao.taopai.stage.fx;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.taobao.android.alimedia.processor.GeometryData;
import com.taobao.android.face3d.FaceDataLayout;
import com.taobao.taopai.stage.ShaderEffect;
import com.taobao.taopai.stage.ShaderEffectElement;
import com.taobao.tixel.android.res.AssetUtil;

import java.io.IOException;
import java.io.InputStream;

public class BeautifierShaperEffect extends ShaderEffect {

    private static final String DEFAULT_PREFIX = "tixel/fx/beautifier/";
    private static final String EXTERNAL_COPY_SHADER = "external_copy.glsl";
    private static final String MEAN_BLUR_SHADER = "mean_blur.glsl";
    private static final String MEAN_BLUR_VARIANCE_SHADER = "mean_blur_variance.glsl";
    private static final String BLEND_SHARPEN_SHADER = "blend_sharpen_lighten.glsl";
    private static final String WHITE_TEXTURE_PATH = "taopai/alimedia/texture/ali_white.png";

    private final AssetManager assets;
    private final String prefix;

    public BeautifierShaperEffect(AssetManager assets) {
        this(assets, DEFAULT_PREFIX);
    }

    public BeautifierShaperEffect(AssetManager assets, String path) {
        this.assets = assets;
        this.prefix = path;
    }

    public void setFaceData(GeometryData<FaceDataLayout> geometryData) {

    }

    @Override
    public long createNativeEffect() throws Exception {
        Bitmap bitmap;
        try(InputStream is = assets.open(WHITE_TEXTURE_PATH)) {
            bitmap = BitmapFactory.decodeStream(is);
            // decodeStream returns null for undecodable data; turning that into an IOException
            // stops a null bitmap from reaching the native call, and the stream still closes via
            // try-with-resources.
            if (null == bitmap) {
                throw new IOException("image not loaded: " + WHITE_TEXTURE_PATH);
            }
        }

        try {
            // setup a shader from shader assets
            return NativeShaderEffects.nCreateBeautifierShaper(
                    bitmap,
                    AssetUtil.readAsBytes(assets, prefix + EXTERNAL_COPY_SHADER),
                    AssetUtil.readAsBytes(assets, prefix + MEAN_BLUR_SHADER),
                    AssetUtil.readAsBytes(assets, prefix + MEAN_BLUR_VARIANCE_SHADER),
                    AssetUtil.readAsBytes(assets, prefix + BLEND_SHARPEN_SHADER)
            );
        } finally {
            // Frees the pixels on both the success and the exception path.
            bitmap.recycle();
        }
    }

    /**
     * Without an owner nothing happens. A null array sets both parameters to 0, and a non-null one
     * must hold at least two values; index 1 is set before index 0.
     */
    public void setBeautifierParameterSet(@Nullable float[] parameters) {
        ShaderEffectElement owner = getOwner();
        if (null != owner) {
            owner.setParameter(1, parameters != null ? parameters[1] : 0.0f);
            owner.setParameter(0, parameters != null ? parameters[0] : 0.0f);
        }
    }

    public void setShaperParameterSet(@Nullable float[] parameters) {

    }

}
