/*
 * One part of a sticker, bound by fastjson. The string keys "type" and "action" are kept as
 * integer codes through StickerUtils. The "gif", "s34" and "s169" flags are packed into one
 * bitmask, which hasModeBit reads and setModeBit writes. The resolved sprite sheets and file paths
 * are transient and never serialized, and they start as shared empty arrays.
 */
package com.taobao.taopai.business.beautysticker.json;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.taopai.stage.content.StickerUtils;

import java.io.File;
import java.io.Serializable;

public class StickerSubRes1 implements Serializable {

    /**
     * Shared empty arrays serve as non-null defaults here, and INT_ARRAY is also used by
     * SplitMaskData1.
     */
    static final StickerSubRes1[] ARRAY = new StickerSubRes1[0];
    static final String[] STRING_ARRAY = new String[0];
    static final File[] FILE_ARRAY = new File[0];

    static final int[] INT_ARRAY = new int[0];

    public int actionI = -1;
    @JSONField(name = "type")
    public void setType(String type) {
        this.typeI = StickerUtils.parsePartType(type);
    }

    @JSONField(name = "s169_offset")
    public float[] mode16v9Offset;
    @JSONField(name = "gif_offset")
    public float[] mode1v1Offset;
    @JSONField(name = "s34_offset")
    public float[] mode3v4Offset;

    /**
     * Value 2 marks 1:1, 4 marks 3:4 and 8 marks 16:9, and several can be set at once.
     */
    @JSONField(serialize = false)
    public int aspectModeMask;

    /**
     * Set only through setType, and getType converts it back to a name through StickerUtils.
     */
    @JSONField(serialize = false)
    public int typeI;
    @JSONField(name = "d")
    public String[] dataList = STRING_ARRAY;
    @JSONField(name = "i")
    public String[] indexList = STRING_ARRAY;
    @Nullable
    @JSONField(serialize = false)
    public transient SpriteSheet1[] spriteSheetList = SpriteSheet1.ARRAY;

    @JSONField(serialize = false)
    public transient File[] spriteSheetPathList = FILE_ARRAY;

    public int tier;

    @JSONField(serialize = false)
    public transient File[] imagePathList = FILE_ARRAY;

    @Nullable
    @JSONField(name = "offset")
    public float[] offset;

    @JSONField(name = "scale")
    public float scale = 1;

    @JSONField(name = "layerCompositeMode")
    public int blendMode = 0;

    @JSONField(name = "layerOpaqueness")
    public float opacity = 100;

    @JSONField(name = "action")
    public String getAction() {
        return StickerUtils.getActionName(actionI);
    }

    @Nullable
    public String getType() {
        return StickerUtils.getPartName(typeI, null);
    }

    @JSONField(name = "action")
    public void setAction(String action) {
        this.actionI = StickerUtils.parseActionType(action);
    }

    private boolean hasModeBit(int mode) {
        // Any overlapping bit counts: with mask 6 (1:1 and 3:4), mode 4 gives 6 & 4 = 4, so the
        // result is true.
        if ((aspectModeMask & mode) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Sets or clears only the given bits and leaves all other bits as they are.
     */
    private void setModeBit(int mode, boolean enabled) {
        if (enabled) {
            aspectModeMask |= mode;
        } else {
            aspectModeMask &= ~mode;
        }
    }

    @JSONField(name = "gif")
    public boolean is1_1Enable() {
        return hasModeBit(2);
    }

    public void set1_1Enable(boolean value) {
        setModeBit(2, value);
    }

    @JSONField(name = "s34")
    public boolean is3_4Enable() {
        return hasModeBit(4);
    }

    public void set3_4Enable(boolean value) {
        setModeBit(4, value);
    }

    @JSONField(name = "s169")
    public boolean is16_9Enable() {
        return hasModeBit(8);
    }

    /**
     * Writes the same value-8 bit that is16_9Enable reads.
     */
    public void set9_16Enable(boolean value) {
        setModeBit(8, value);
    }

}
