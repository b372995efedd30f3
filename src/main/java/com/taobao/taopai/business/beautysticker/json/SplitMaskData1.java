/*
 * Mask layer for a split-screen entry: an image path under "p", a blend mode, and an opacity that
 * defaults to 100.
 */
package com.taobao.taopai.business.beautysticker.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SplitMaskData1 implements Serializable {

    @JSONField(name = "p")
    public String image;

    @JSONField(name = "layerCompositeMode")
    public int blendMode = 0;

    @JSONField(name = "layerOpaqueness")
    public float opacity = 100;

    @JSONField(name = "a")
    public void setIndex(Object value) {

    }

    public Object getIndex(){
        return null;
    }
    /**
     * Starts as the shared empty int array from StickerSubRes1 rather than null.
     */
    public int[] index = StickerSubRes1.INT_ARRAY;

}
