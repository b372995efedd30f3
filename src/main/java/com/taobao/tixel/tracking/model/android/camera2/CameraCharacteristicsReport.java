/*
 * A JSON model of one camera: id, physical camera ids, characteristic values, and recommended
 * stream configuration maps; it is marked as needing API 21.
 */
package com.taobao.tixel.tracking.model.android.camera2;

import android.support.annotation.RequiresApi;

import com.alibaba.fastjson.annotation.JSONField;

@RequiresApi(21)
public class CameraCharacteristicsReport {

    @JSONField(name = "id")
    public String id;

    @JSONField(name = "physicalCameraIds")
    public String[] physicalCameraIds;

    /**
     * Typed as Object, so each element is written as whatever fastjson makes of its runtime type.
     */
    @JSONField(name = "characteristics")
    public Object[] characteristics;

    @JSONField(name = "recommendStreamConfigurationMaps")
    public RecommendedStreamConfigurationMapReport[] recommendStreamConfigurationMaps;
}
