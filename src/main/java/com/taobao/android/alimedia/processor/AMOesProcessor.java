/*
 * Converts frames through an ordered list of capture filters as one node of the processor graph.
 * Callers set the filters up with init and onSizeChange, and free them with release.
 */
package com.taobao.android.alimedia.processor;

import android.content.Context;

import com.taobao.android.alimedia.filter.ICaptureFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters only on frames that are not yet 2D textures; otherwise the frame passes through.
 * Unlike the other filter processors, it has no enable flag.
 */
public class AMOesProcessor extends AMImageProcessor<AMProcessImageData, AMProcessImageData> {

    private final List<ICaptureFilter> mFilters = new ArrayList<ICaptureFilter>();

    public AMOesProcessor(Context context){

    }

    @Override
    public void release(){
        for(ICaptureFilter filter: mFilters){
            filter.destroy();
        }
    }

    @Override
    protected AMProcessImageData process(AMProcessorChainContext context, List<AMProcessImageData> inputs) {
        AMProcessImageData result = inputs.get(0);
        // A frame flagged is2DTexture is returned as given, and so is one when there are no
        // filters, its size is not positive or its texture id is negative.
        if(mFilters.size() > 0 && result.width > 0
                && result.height > 0 && result.textureId >= 0 && !result.is2DTexture){
            int currentTextureId = result.textureId;
            for(ICaptureFilter filter: mFilters){
                filter.setTextureMatrix(result.textureMatrix);
                filter.onDraw(currentTextureId, result.vertices);
                // Each filter reads the previous filter's texture. With filters A and B and input
                // texture 3, A draws 3, B draws A's texture, and B's texture becomes the output.
                currentTextureId = filter.getTextureId();
            }
            if(mFilters.size() > 0){
                result.textureId = mFilters.get(mFilters.size() - 1).getTextureId();
            }

        }
        return result;
    }

    /**
     * A null filter is ignored. Adding the same filter twice makes it run twice per frame, because
     * the list keeps duplicates.
     */
    public void addFilter(ICaptureFilter filter){
        if(filter == null){
            return;
        }
        mFilters.add(filter);
    }

    public void removeFilter(ICaptureFilter filter){
        if(filter == null){
            return;
        }
        mFilters.remove(filter);
    }

    public void init(){

        for(ICaptureFilter filter: mFilters){
            filter.init();
        }
    }

    public void onSizeChange(int width, int height){
        for(ICaptureFilter filter: mFilters){
            filter.onSizeChange(width, height);
        }
    }

}
