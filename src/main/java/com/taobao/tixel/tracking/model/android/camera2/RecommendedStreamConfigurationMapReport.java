/*
 * A JSON model of a recommended stream configuration map: its use case code and its input formats.
 */
package com.taobao.tixel.tracking.model.android.camera2;

import com.alibaba.fastjson.annotation.JSONField;

public class RecommendedStreamConfigurationMapReport {

    @JSONField(name = "recommendedUseCase")
    public int recommendedUseCase;

    @JSONField(name = "inputFormats")
    public int[] inputFormats;
}
