/*
 * Gives editor callers access to a multi-image workspace: the current page, the image count,
 * dimensions, per-position paths, the load state and a merged bitmap. Every call is delegated to
 * the CompositorContext, and no state is kept here.
 */
package com.taobao.taopai.container.edit.mediaeditor;

import android.graphics.Bitmap;

import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;

public class ImageEditor implements IMediaEditor{
    /**
     * These STATE_ strings name image states; getCurrentImageState returns the string the context
     * reports.
     */
    public static String STATE_START= "state_start";
    public static String STATE_LOADED= "state_loaded";
    public static String STATE_ERROR= "state_error";
    /**
     * Must be non-null: every method uses it without a check.
     */
    private CompositorContext compositorContext;
    public ImageEditor(CompositorContext compositorContext) {
        this.compositorContext = compositorContext;
    }

    public int getCurrentPage(){
        return compositorContext.getCurrentImagePage();
    }
    public void onBitmapLoaded(int currentPage, Bitmap bitmap){

    }

    public int getImageSize(){
        return compositorContext.getImageSize();
    }

    public int getImageHeight(){
        return  compositorContext.getImageHeight();
    }

    public int getImageWidth(){
        return  compositorContext.getImageWidth();
    }

    /**
     * The bitmap is delivered through imageMergeCallback, not returned. merge is passed to the
     * context unchanged.
     */
    public void getMergeBitmap(int merge , ImageMergeCallback imageMergeCallback){
        compositorContext.getMergeBitmap(merge,imageMergeCallback);
    }

    public String getCurrentImageState(){
        return compositorContext.getCurrentImageState();
    }

    public String getImagePath(int position){
        return compositorContext.getImagePath(position);
    }

    /**
     * position indexes the same slots that getImagePath reads.
     */
    public void setImagePath(int position,String path){
        compositorContext.setImagePath(position,path);
    }

    @Override
    public String getType() {
        return ImageEditor.class.getName();
    }

    @Override
    public void commit() {
    }
}
