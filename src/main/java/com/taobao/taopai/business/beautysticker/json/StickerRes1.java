/*
 * Root document of a sticker as bound by fastjson. It holds sound, part and split-screen arrays
 * that start as shared empty arrays, plus the id, the name and the size under "sw" and "sh".
 */
package com.taobao.taopai.business.beautysticker.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.tixel.api.content.StickerDocument1;

import java.io.File;
import java.io.Serializable;

public class StickerRes1 implements StickerDocument1, Serializable {

    public int action;
    public SoundRes1[] music = SoundRes1.ARRAY;
    public StickerSubRes1[] res = StickerSubRes1.ARRAY;
    public SplitScreenRes1[] splitScreen = SplitScreenRes1.ARRAY;

    @JSONField(name = "id")
    public int id;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "sw")
    public int width;

    @JSONField(name = "sh")
    public int height;

    /**
     * Never written by fastjson, and transient also keeps it out of Java serialization.
     */
    @JSONField(serialize = false)
    public transient File dir;

}
