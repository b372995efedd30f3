package com.taobao.tixel.api.session;

/**
 * What a session is used for; it chooses the tracking and resource settings.
 */
public enum SessionUsage {
    UNSPECIFIED,
    VIDEO_CAPTURE,
    IMAGE_CAPTURE,
    VIDEO_IMPORT,
    VIDEO_EDIT,
    VIDEO_PREVIEW,
    VIDEO_EXPORT,
    IMAGE_EDIT,
    IMAGE_PREVIEW,
}
