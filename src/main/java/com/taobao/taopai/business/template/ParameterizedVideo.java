package com.taobao.taopai.business.template;

import com.taobao.tixel.dom.v1.TrackGroup;

/**
 * A video slot of a template that the user fills with a recording or a picked clip: its guide
 * (title, description, sample, picture), the clip put in it and the animations drawn over it.
 */
public abstract class ParameterizedVideo {

    /** the clip put in the slot, or null */
    public abstract String getPath();

    /** seconds */
    public abstract float getDuration();

    public abstract String getTag();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract String getSamplePath();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getGuideImage();

    /**
     * One animation track per entry of getAnimationList, in the same order, holding its values.
     */
    public abstract TrackGroup getAnimationParameterSetList();

    public abstract AnimationTemplateModel[] getAnimationList();
}
