/*
 * Runs an ordered list of capture filters over a frame's texture as one node of the processor
 * graph, also passing the frame's face key points to each filter. Callers add filters, then call
 * init and onSizeChange, and process runs per frame through the base class; release destroys every
 * filter. Drawing happens only while enable is true, which enableBeauty and enable both set.
 */
package com.taobao.android.alimedia.processor;

import android.content.Context;

import com.taobao.android.alimedia.filter.ICaptureFilter;

import java.util.ArrayList;
import java.util.List;

public class AMBeautyProcessor extends AMImageProcessor<AMProcessImageData, AMProcessImageData> {

    private final List<ICaptureFilter> mFilters = new ArrayList<ICaptureFilter>();

    public boolean enable = false;

    public AMBeautyProcessor(Context context){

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
        // The frame passes through unchanged when there are no filters, the width or height is not
        // positive, the texture id is negative, or enable is off.
        if(mFilters.size() > 0 && result.width > 0
                && result.height > 0 && result.textureId >= 0 && enable){
            int currentTextureId = result.textureId;
            for(ICaptureFilter filter: mFilters){
                filter.setTextureMatrix(result.textureMatrix);
                filter.updateKeyPoints(result.keyPoints);
                filter.onDraw(currentTextureId, result.vertices);
                // This chains the filters: with input texture 5, the first filter draws from 5 and
                // the second draws from whatever texture the first reports.
                currentTextureId = filter.getTextureId();
            }
            if(mFilters.size() > 0){
                // The returned object is the caller's input frame with its texture id replaced by
                // the last filter's texture, so downstream nodes read the filtered image.
                result.textureId = mFilters.get(mFilters.size() - 1).getTextureId();
            }
        }
        return result;
    }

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

    public void enableBeauty(boolean enable){
        this.enable = enable;
    }

    public void enable(boolean enable){
        this.enable = enable;
    }
}
