package com.taobao.android.alimedia.filter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters in the order added, each drawing from the previous one's texture. The group
 * has no program of its own; its result is the last filter's texture. Sizes are the subclass's
 * to hand out, since stages may render at different sizes.
 */
public class CaptureGroupFilter implements ICaptureFilter {

    protected final List<ICaptureFilter> mFilters = new ArrayList<ICaptureFilter>();

    protected int inputTextureId;

    protected int width;
    protected int height;

    public void addFilter(ICaptureFilter filter) {
        if (null != filter && !mFilters.contains(filter)) {
            mFilters.add(filter);
        }
    }

    @Override
    public void init() {
        for (ICaptureFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onSizeChange(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setTextureMatrix(float[] matrix) {
        for (ICaptureFilter filter : mFilters) {
            filter.setTextureMatrix(matrix);
        }
    }

    @Override
    public void updateKeyPoints(float[] keyPoints) {
        for (ICaptureFilter filter : mFilters) {
            filter.updateKeyPoints(keyPoints);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer) {
        inputTextureId = textureId;
        for (ICaptureFilter filter : mFilters) {
            filter.onDraw(textureId, vertexBuffer);
            textureId = filter.getTextureId();
        }
    }

    /**
     * With no filters the input passes through.
     */
    @Override
    public int getTextureId() {
        if (mFilters.isEmpty()) {
            return inputTextureId;
        }
        return mFilters.get(mFilters.size() - 1).getTextureId();
    }

    @Override
    public void destroy() {
        for (ICaptureFilter filter : mFilters) {
            filter.destroy();
        }
    }
}
