/*
 * Sound entry of a sticker, bound by fastjson. The "action" key passes through getAction and
 * setAction, which keep it as an integer code via StickerUtils, and delay is held in seconds.
 */
package com.taobao.taopai.business.beautysticker.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.taopai.stage.content.StickerUtils;

import java.io.Serializable;

public class SoundRes1 implements Serializable {

    static final SoundRes1[] ARRAY = new SoundRes1[0];

    /**
     * Stays -1 until setAction parses a name.
     */
    public int actionI = -1;
    public String type;

    public float delay;

    @JSONField(name = "d")
    public String resourceName;

    @JSONField(name = "solo")
    public boolean solo;

    @JSONField(name = "bgm_continue")
    public boolean bgmContinue;

    @JSONField(name = "action")
    public String getAction() {
        return StickerUtils.getActionName(actionI);
    }

    /**
     * Converts seconds to milliseconds by truncation, so a delay of 1.25 gives 1250.
     */
    public long getDelayDuration() {
        return (long) (delay * 1000);
    }

    @JSONField(name = "action")
    public void setAction(String action) {
        this.actionI = StickerUtils.parseActionType(action);
    }
}
