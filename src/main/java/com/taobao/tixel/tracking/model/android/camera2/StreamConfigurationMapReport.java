/*
 * A JSON model of a stream configuration map. Sizes are nested int arrays in maps keyed by format
 * code, or by string for surfaceOutputSizes.
 */
package com.taobao.tixel.tracking.model.android.camera2;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

public class StreamConfigurationMapReport {

    /**
     * fastjson writes the Integer map keys as JSON object keys.
     */
    @JSONField(name="formatOutputSizes")
    public Map<Integer, int[][]> formatOutputSizes;

    @JSONField(name = "formatHighResolutionOutputSizes")
    public Map<Integer, int[][]> formatHighResolutionOutputSizes;

    @JSONField(name = "surfaceOutputSizes")
    public Map<String, int[][]> surfaceOutputSizes;

    @JSONField(name = "outputFormats")
    public int[] outputFormats;

    @JSONField(name = "inputFormats")
    public int[] inputFormats;

    @JSONField(name = "formatInputSizes")
    public Map<Integer, int[][]> formatInputSizes;

    @JSONField(name = "highSpeedVideoSizes")
    public int[][] highSpeedVideoSizes;

    /**
     * Untyped, so fastjson serializes each element by its runtime type.
     */
    @JSONField(name = "highSpeedVideoFpsRanges")
    public Object [][] highSpeedVideoFpsRanges;

    /**
     * Maps each format code to an array of format codes.
     */
    @JSONField(name = "formatValidOutputFormatsForInput")
    public Map<Integer, int[]> formatValidOutputFormatsForInput;

}
