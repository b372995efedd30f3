/*
 * The base class for one customization point, identified by a feature type constant. It reacts
 * when its provider binds new params to it.
 */
package com.taobao.taopai.custom.api;

import com.taobao.taopai.business.common.model.TaopaiParams;

public abstract class TaopaiCustomizer {

    public static final int MEDIA_CAPTURE_CUSTOMIZER = 0;
    public static final int MEDIA_CAPTURE_TOOL_CUSTOMIZER = 1;

    public static final int EDITOR_MODULE_VIDEO_CUSTOMIZER = 2;
    public static final int EDITOR_MODULE_IMAGE_CUSTOMIZER = 3;
    public static final int EDITOR_MODULE_VIDEO_HUB_CUSTOMIZER = 4;
    public static final int EDITOR_MODULE_IMAGE_TOOL_CUSTOMIZER = 5;

    protected TaopaiParams taopaiParams;

    protected void bindParams(TaopaiParams taopaiParams) {
        // Compares by reference. Rebinding the same object does nothing, and a different but equal
        // object fires onParamsChanged. Binding null fires it every time, since the null check
        // then holds.
        if (null == this.taopaiParams || taopaiParams != this.taopaiParams) {
            this.taopaiParams = taopaiParams;
            onParamsChanged();
        }
    }

    protected abstract void onParamsChanged();

    public abstract String getName();

    public abstract @CustomFeature
    int getFeatureType();

    /**
     * Declares no members, so it documents the feature values without checking them.
     */
    public @interface CustomFeature {
    }

    public interface Constants {
        interface CAPTURE_MODE {
            String VIDEO = "record_mode_video";
            String PICTURE = "record_mode_pic";
        }
    }
}
