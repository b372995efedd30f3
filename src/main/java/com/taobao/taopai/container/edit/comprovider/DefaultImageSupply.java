/*
 * Adapts an ImageEditCompat to the supply interface used for image editing. Image size, paths,
 * pages, dimensions, state and merged-bitmap requests go straight to editCompat, and
 * filterTrackChange is the only track-change notification forwarded. The other track changes and
 * dataOperationChange do nothing here.
 */
package com.taobao.taopai.container.edit.comprovider;

import com.taobao.taopai.business.image.edit.ImageEditCompat;
import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.project.Project;

public class DefaultImageSupply extends AbstractImageSupply {
    /**
     * Set once in the constructor and returned as the compositor object by getComposotor.
     */
    private ImageEditCompat editCompat;

    public DefaultImageSupply(ImageEditCompat editCompat) {
        this.editCompat = editCompat;
    }

    @Override
    public Object getComposotor() {
        return editCompat;
    }

    /**
     * Returns 0 for any mask, so no mask bit is ever reported as matching for image editing.
     */
    @Override
    public int maskCompare(int mask) {
        return 0;
    }

    @Override
    public void filterTrackChange() {
        editCompat.filterTrackChange();
    }

    @Override
    public void effectTrackChange() {

    }

    @Override
    public void beautyTrackChange() {

    }

    @Override
    public void stickerTrackChange() {

    }

    @Override
    public void textTrackChange() {

    }

    @Override
    public void beautyShapeTrackChange() {

    }

    @Override
    public int getImageSize() {
        return editCompat.getImageSize();
    }

    @Override
    public void setImagePath(int page, String path) {
        editCompat.setImagePath(page, path);
    }

    @Override
    public void getMergeBitmap(int quality, ImageMergeCallback imageMergeCallback) {
        editCompat.getMergeBitmap(quality, imageMergeCallback);
    }

    @Override
    public int getCurrentImagePage() {
        return editCompat.getCurrentImagePage();
    }

    @Override
    public String getCurrentImageState() {
        return editCompat.getCurrentImageState();
    }

    @Override
    public String getImagePath(int index) {
        return editCompat.getImagePath(index);
    }

    @Override
    public int getImageHeight() {
        return editCompat.getImageHeight();
    }

    @Override
    public int getImageWidth() {
        return editCompat.getImageWidth();
    }

    /**
     * The project is ignored, so project changes do not reach editCompat.
     */
    @Override
    public void dataOperationChange(Project project) {
    }
}
