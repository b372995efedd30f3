/*
 * An immutable color-space description made of four int codes (the full-range tri-state, color
 * model, primaries and transfer), each written under its own JSON name.
 */
package com.taobao.tixel.graphics.color;

import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.tixel.annotations.TriState;

public class ColorDescription
{
    /**
     * NativeDraw2D treats only a value of 1 as full range; every other value counts as limited
     * range.
     */
    @JSONField(name = "fullRange")
    @TriState
    public final int fullRange;

    @JSONField(name = "colorModel")
    @ColorModel
    public final int colorModel;

    @JSONField(name = "colorPrimaries")
    @ColorPrimaries
    public final int colorPrimaries;

    @JSONField(name = "colorTransfer")
    @ColorTransferCharacteristics
    public final int colorTransfer;

    public ColorDescription(@TriState int fullRange, @ColorModel int colorModel, @ColorPrimaries int primaries, @ColorTransferCharacteristics int transfer) {
        this.fullRange = fullRange;
        this.colorModel = colorModel;
        this.colorPrimaries = primaries;
        this.colorTransfer = transfer;
    }
}
