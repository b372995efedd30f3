/*
 * A JSON model that holds one characteristics report per camera.
 */
package com.taobao.tixel.tracking.model.android.camera2;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * the Camera2 Information
 */
public class Camera2Report {

    @JSONField(name = "cameraList")
    public CameraCharacteristicsReport[] cameraList;
}
