/*
 * Split-screen entry of a sticker, bound by fastjson. The "action" key is read and written through
 * getActionName and setActionName, which keep it as an integer code via StickerUtils.
 */
package com.taobao.taopai.business.beautysticker.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.taopai.stage.content.StickerUtils;

import java.io.Serializable;

public class SplitScreenRes1 implements Serializable {

    static final SplitScreenRes1[] ARRAY = new SplitScreenRes1[0];


    @JSONField(name = "d")
    public SplitData1[] data;

    /**
     * Stays -1 until setActionName parses a value.
     */
    public int actionI = -1;

    public int type;

    /**
     * Starts as the shared empty array rather than null.
     */
    public SplitData1[] d = SplitData1.ARRAY;

    @JSONField(name = "action")
    public String getActionName() {
        return StickerUtils.getActionName(actionI);
    }

    @JSONField(name = "action")
    public void setActionName(String name) {
        actionI = StickerUtils.parseActionType(name);
    }
}
