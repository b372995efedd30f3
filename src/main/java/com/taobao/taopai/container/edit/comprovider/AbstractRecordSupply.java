package com.taobao.taopai.container.edit.comprovider;

import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.project.Project;

/**
 * Base of a supply over the recorder: the calls it does not serve answer with a neutral value.
 */
@ProviderCondition(conditon = ProviderCondition.Condition.RECORD)
public abstract class AbstractRecordSupply implements CompositorSupply {

    @Override
    public int maskCompare(int mask) {
        return 0;
    }

    @Override
    public void play(boolean looping) {
    }

    @Override
    public void primaryAudioTrackChange() {
    }

    @Override
    public void audioTrackChange() {
    }

    @Override
    public void textTrackChange() {
    }

    @Override
    public void videoCut() {
    }

    @Override
    public int getImageSize() {
        return 0;
    }

    @Override
    public void setImagePath(int page, String path) {
    }

    @Override
    public void getMergeBitmap(int quality, ImageMergeCallback imageMergeCallback) {
    }

    @Override
    public int getCurrentImagePage() {
        return 0;
    }

    @Override
    public String getCurrentImageState() {
        return null;
    }

    @Override
    public String getImagePath(int index) {
        return null;
    }

    @Override
    public int getImageHeight() {
        return 0;
    }

    @Override
    public int getImageWidth() {
        return 0;
    }

    @Override
    public void dataOperationChange(Project project) {
    }
}
