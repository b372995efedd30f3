/*
 * Plain holder for one EGL display's facts, filled by EGLSupport.describe and written to JSON
 * under the given names.
 */
package com.taobao.retrovk.opengl;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @see android.opengl.EGL14
 *
 */
public class EGLDescription {
    @JSONField(name = "vendor")
    public String vendor;
    @JSONField(name = "version")
    public String version;

    @JSONField(name = "extensions")
    public String[] extensions;
    @JSONField(name = "clientApis")
    public String[] clientApis;

    @JSONField(name = "configCount")
    public int configCount;
    /**
     * One row per config, each a flat attribute, value, attribute, value sequence.
     */
    @JSONField(name = "configs")
    public int[][] configs;
}
