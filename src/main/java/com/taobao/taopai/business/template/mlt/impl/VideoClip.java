/*
 * Holds a template slot as plain fields behind the ParameterizedVideo getters, each getter
 * returning its field unchanged. ParameterizedItemFinder fills the guide fields, duration and the
 * animation pair; the pair is package-private, so only code in this package sets it, while
 * filePath, size, uri and tag are public for whoever puts a clip in the slot.
 */
package com.taobao.taopai.business.template.mlt.impl;

import com.taobao.taopai.business.template.AnimationTemplateModel;
import com.taobao.taopai.business.template.ParameterizedVideo;
import com.taobao.tixel.dom.v1.TrackGroup;

/**
 * A user video slot of an MLT template.
 */
public class VideoClip extends ParameterizedVideo {

    public String filePath;
    public int videoWidth;
    public int videoHeight;
    /** seconds */
    public float duration;
    public String uri;
    public String tag;

    public String samplePath;
    public String title;
    public String description;
    public String guideImage;

    TrackGroup animationParameterSetList;
    /**
     * Starts as the empty array so getAnimationList is not null for a clip built outside the
     * finder; animationParameterSetList has no such default and stays null then.
     */
    AnimationTemplateModel[] animationList = AnimationTemplateModel.EMPTY_ARRAY;

    @Override
    public String getPath() {
        return filePath;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public int getWidth() {
        return videoWidth;
    }

    @Override
    public int getHeight() {
        return videoHeight;
    }

    @Override
    public String getSamplePath() {
        return samplePath;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getGuideImage() {
        return guideImage;
    }

    @Override
    public TrackGroup getAnimationParameterSetList() {
        return animationParameterSetList;
    }

    @Override
    public AnimationTemplateModel[] getAnimationList() {
        return animationList;
    }
}
