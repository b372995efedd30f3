/*
 * Runs eight GL passes as one chain, each drawing from the texture the pass before it produced.
 * The basic pass gives the sharp frame. A vertical and horizontal mean blur at half size give a
 * smoothed copy. The mean pass turns the gap between the two into a squared-difference map, and a
 * second blur pair smooths that map. The blend pass mixes sharp and smoothed by that map, and the
 * colour table pass lightens the result. onDraw feeds the side textures each pass needs, and
 * onSizeChange keeps sizes and sample offsets in step.
 */
package com.taobao.android.alimedia.alibeautyfilter;

import android.content.Context;

import com.taobao.android.alimedia.blur.MeanBlurFilter;
import com.taobao.android.alimedia.filter.CaptureGroupFilter;
import com.taobao.android.alimedia.filter.ICaptureFilter;

import java.nio.FloatBuffer;

public class ALiBeautyGroupFilter extends CaptureGroupFilter {
    private final AliBeautyMeanFilter meanFilter;

    private static final float DEFAULT_BLEND_ALPHA = 0.6f;

    /** 磨皮用模糊 */
    private final MeanBlurFilter verticalBlurA = new MeanBlurFilter();
    private final MeanBlurFilter horizontalBlurA = new MeanBlurFilter();
    // 方差结果模糊
    private final MeanBlurFilter verticalBlurB;
    private final MeanBlurFilter horizontalBlurB;

    private final AliBeautyColorTableLightenFilter colorTableFilter;

    private AliBeautyBaiscFilter basicFilter = new AliBeautyBaiscFilter();
    private final AliBeautyBlendImageFilter blendFilter;

    public ALiBeautyGroupFilter(Context context) {

        // These starting offsets equal what onSizeChange computes for a 720x1280 frame:
        // 1.5/(1280/2) = 0.00234375 vertically and 1.5/(720/2) = 1/240 horizontally. They hold
        // until the first size change.
        verticalBlurA.initTexelOffsets(0f, 0.00234375f);
        horizontalBlurA.initTexelOffsets(1.0f / 240,0f);

        meanFilter = new AliBeautyMeanFilter();

        verticalBlurB = new MeanBlurFilter();
        horizontalBlurB = new MeanBlurFilter();

        verticalBlurB.initTexelOffsets(0.0f, 0.00234375f);
        horizontalBlurB.initTexelOffsets(1f/240, 0f);

        blendFilter = new AliBeautyBlendImageFilter();
        blendFilter.setBlurParams(DEFAULT_BLEND_ALPHA, 1f/720, 1f/1280);

        colorTableFilter = new AliBeautyColorTableLightenFilter(context);
        colorTableFilter.setInitialAlpha(0.8f);

        // onDraw's wiring depends on this order: the mean pass must get blur A's output as its
        // main input, and the blend pass must get blur B's output as its main input.
        addFilter(basicFilter);
        addFilter(verticalBlurA);
        addFilter(horizontalBlurA);
        addFilter(meanFilter);
        addFilter(verticalBlurB);
        addFilter(horizontalBlurB);
        addFilter(blendFilter);
        addFilter(colorTableFilter);
    }

    /**
     * Needs at least two entries, index 0 for lightening and 1 for blend strength. A null array is
     * ignored, and a shorter one throws ArrayIndexOutOfBoundsException.
     */
    public void setParams(float[] params) {
        if (null != params) {
            setLightenStrength(params[0]);
            setBlendStrength(params[1]);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer) {
        inputTextureId = textureId;
        for (ICaptureFilter filter : mFilters) {
            if (filter instanceof AliBeautyMeanFilter) {
                if (null != basicFilter) {
                    // The basic pass has already drawn this frame, so its output is handed to the
                    // mean pass as the sharp reference.
                    meanFilter.setTexture2Id(basicFilter.getTextureId());
                }
            } else if (filter instanceof AliBeautyBlendImageFilter) {
                if (null != basicFilter && null != horizontalBlurA) {
                    // The blend pass gets the sharp basic output and the smoothed blur A output as
                    // side textures. Its main input, through textureId, is blur B's smoothed
                    // difference map.
                    blendFilter.setInputTextureIds(basicFilter.getTextureId(), horizontalBlurA.getTextureId());
                }
            }
            filter.onDraw(textureId, vertexBuffer);
            textureId = filter.getTextureId();
        }
    }

    @Override
    public void onSizeChange(int width, int height) {
        super.onSizeChange(width, height);
        basicFilter.onSizeChange(width, height);
        verticalBlurA.onSizeChange(width / 2, height / 2);
        horizontalBlurA.onSizeChange(width / 2, height / 2);
        meanFilter.onSizeChange(width / 2, height / 2);
        verticalBlurB.onSizeChange(width / 2, height / 2);
        horizontalBlurB.onSizeChange(width / 2, height / 2);
        blendFilter.onSizeChange(width, height);
        colorTableFilter.onSizeChange(width, height);

        // Width is halved in integers first, so both 720 and 721 give 1.5/360 = 1/240. A width of
        // 1 halves to 0, and the float division then gives infinity instead of throwing.
        float offsetX = 1.5f / (width / 2);
        float offsetY = 1.5f / (height / 2);
        float blendOffsetX = 1.0f / width;
        float blendOffsetY = 1.0f / height;
        verticalBlurA.updateTexelOffsets(0f,offsetY);
        horizontalBlurA.updateTexelOffsets(offsetX,0f);
        verticalBlurB.updateTexelOffsets(0.0f, offsetY);
        horizontalBlurB.updateTexelOffsets(offsetX, 0f);
        blendFilter.setTexelOffsets(blendOffsetX, blendOffsetY);
    }

    public void setLightenStrength(float strength) {
        if (null != colorTableFilter) {
            colorTableFilter.setLightenAlpha(strength);
        }
    }

    public void setBlendStrength(float strength) {
        if (null != blendFilter) {
            blendFilter.setBlurAlpha(strength);
        }
    }
}
