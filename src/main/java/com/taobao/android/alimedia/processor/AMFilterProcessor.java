/*
 * Applies an ordered list of capture filters to a frame's texture as one node of the processor
 * graph, in the same way as the beauty processor but without passing face key points. Filters are
 * set up by init and onSizeChange, run per frame from process, and destroyed by release.
 */
package com.taobao.android.alimedia.processor;

import android.content.Context;

import com.taobao.android.alimedia.filter.ICaptureFilter;

import java.util.ArrayList;
import java.util.List;

public class AMFilterProcessor extends AMImageProcessor<AMProcessImageData, AMProcessImageData> {

    private final List<ICaptureFilter> mFilters = new ArrayList<ICaptureFilter>();

    public boolean enable = false;

    private int mImageWidth;
    private int mImageHeight;

    public AMFilterProcessor(Context context) {

    }

    @Override
    public void release() {
        for (ICaptureFilter filter : mFilters) {
            filter.destroy();
        }
    }

    @Override
    protected AMProcessImageData process(AMProcessorChainContext context, List<AMProcessImageData> inputs) {
        AMProcessImageData result = inputs.get(0);
        // If any check fails, the input frame is returned untouched: no filters, a non-positive
        // width or height, a negative texture id, or setEnable(false).
        if (mFilters.size() > 0 && result.width > 0
                && result.height > 0 && result.textureId >= 0 && enable) {
            int currentTextureId = result.textureId;
            for (ICaptureFilter filter : mFilters) {
                filter.setTextureMatrix(result.textureMatrix);
                filter.onDraw(currentTextureId, result.vertices);
                // Each filter reads the texture written by the one before it, so the order of
                // addFilter calls is the drawing order.
                currentTextureId = filter.getTextureId();
            }
            if (mFilters.size() > 0) {
                // The caller's input object is returned with its texture id set to the last
                // filter's output.
                result.textureId = mFilters.get(mFilters.size() - 1).getTextureId();
            }
        }

        return result;

    }

    public void addFilter(ICaptureFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
    }

    public void removeFilter(ICaptureFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.remove(filter);
    }

    public void init() {

        for (ICaptureFilter filter : mFilters) {
            filter.init();
        }
    }

    public void onSizeChange(int width, int height) {
        // The size is kept here and also forwarded to every filter.
        mImageWidth = width;
        mImageHeight = height;
        for (ICaptureFilter filter : mFilters) {
            filter.onSizeChange(width, height);
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
