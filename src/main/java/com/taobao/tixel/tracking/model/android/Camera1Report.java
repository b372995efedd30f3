/*
 * A fastjson model of one camera from the legacy Camera API: id, sensor orientation, lens facing,
 * shutter sound flag, and its parameters as a string map.
 */
package com.taobao.tixel.tracking.model.android;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

public class Camera1Report {

    @JSONField(name = "id")
    public int id;

    @JSONField(name = "sensorOrientation")
    public int sensorOrientation;

    @JSONField(name = "lensFacing")
    public int lensFacing;

    @JSONField(name = "canDisableShutterSound")
    public boolean canDisableShutterSound;

    @JSONField(name = "parameters")
    public Map<String, String> parameters;
}
