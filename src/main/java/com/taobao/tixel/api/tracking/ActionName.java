package com.taobao.tixel.api.tracking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * common action name.
 * <p>
 * define common action names that can be used for tracking.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ActionName
{
    String ACTION_PHOTO_CAPTURE = "photo_capture";
    String ACTION_AUDIO_UPLOAD = "audio_upload";
    /**
     * Export and import use bare names with no media prefix, unlike the other actions.
     */
    String ACTION_VIDEO_EXPORT = "export";
    String ACTION_VIDEO_IMPORT = "import";
}
