/*
 * Mutable holder for what a composition needs from a document update: the view box as x, y, width,
 * height, plus the drawing track group and the sticker track.
 */
package com.taobao.tixel.stage.android;

import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TrackGroup;

public class DocumentSnapshot {
    public final int[] viewBox = new int[4];

    public TrackGroup trackGroup;

    public StickerTrack stickerTrack;

    public void setViewBox(final int x, final int y, final int width, final int height) {
        this.viewBox[0] = x;
        this.viewBox[1] = y;
        this.viewBox[2] = width;
        this.viewBox[3] = height;
    }
}
