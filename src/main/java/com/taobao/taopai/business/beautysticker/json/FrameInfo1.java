/*
 * One sprite-sheet frame as bound by fastjson: a duration under key "d" that defaults to 0.1, a
 * filename and a rectangle.
 */
package com.taobao.taopai.business.beautysticker.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FrameInfo1 implements Serializable {

    static final FrameInfo1[] ARRAY = new FrameInfo1[0];

    @JSONField(name = "d")
    public float duration = 0.1f;

    public String filename;

    @JSONField(name = "frame")
    public RectObject frame;

}
