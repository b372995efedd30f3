package com.taobao.taopai.vision;

import com.taobao.taopai.stage.content.ResourceLayout;

/**
 * The face record of the human action data: per face a bounding box (4 ints), a score, 106
 * landmarks (x, y floats), 106 visibilities, yaw, pitch and roll, the eye distance and an id;
 * 1312 bytes.
 */
public class STMobileHumanAction {

    /**
     * the face record layout, by semantic: 257 box, 259 score, 272 landmarks, 258 pose, 256 id
     */
    public static final ResourceLayout FACE_RECORD_LAYOUT = new ResourceLayout.Builder()
            .setStride(1312)
            .addSemanticOffset(257, 0)
            .addSemanticOffset(259, 16)
            .addTypedOffset(272, 212, 20)
            .addTypedOffset(258, 3, 1292)
            .addSemanticOffset(256, 1308)
            .build();
}
