/*
 * Holds one sticker layer's placement and timing. It keeps four x/y offset pairs selected by
 * aspect mode, a scale defaulting to 1, the frame size, the duration in seconds, the byte offset
 * of its index records and its looping animator.
 */
package com.taobao.taopai.stage.content;

import android.animation.ValueAnimator;

public class StickerLayer1 {

    /**
     * Pair i lives at 2i and 2i+1, for i in 0..3; unset pairs read as zero.
     */
    public final float[] offsets;
    public int aspectModeMask;
    public int indexOffset;
    public float scale;

    public float duration;

    public int action;
    public int width;
    public int height;

    public ValueAnimator animator;

    public StickerLayer1() {
        this.scale = 1.0f;
        this.offsets = new float[8];
    }

    public long getDurationMillis() {
        return (long) (1000.0f * this.duration);
    }

    public float getOffsetX(int index) {
        return offsets[2 * index + 0];
    }

    public float getOffsetY(int index) {
        return offsets[2 * index + 1];
    }

    public float getFirstOffsetX() {
        return getOffsetX(0);
    }

    public float getFirstOffsetY() {
        return getOffsetY(0);
    }

    public void setFirstOffset(float x, float y) {
        setOffset(0, x, y);
    }

    public void setOffset(int index, float x, float y) {
        offsets[index * 2 + 0] = x;
        offsets[index * 2 + 1] = y;
    }

    /**
     * A negative action value means the layer has none.
     */
    public boolean hasAction() {
        return this.action >= 0;
    }

}
