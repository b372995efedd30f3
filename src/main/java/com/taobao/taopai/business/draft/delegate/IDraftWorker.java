/*
 * Declares the callbacks that a draft restore uses to put each saved part back onto one image,
 * addressed by imageId: its photo path, filter, paster tracks, mosaic and graffiti drawings, crop,
 * and tags.
 */
package com.taobao.taopai.business.draft.delegate;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.image.edit.tag.Tag;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.PasterTrack;

import java.util.List;

/**
 * Applies what a restored draft holds to the image at the given index.
 */
public interface IDraftWorker {

    void restorePhoto(int imageId, String path);

    void restoreFilter(int imageId, FilterRes1 filterRes);

    void restorePasters(int imageId, List<PasterTrack> tracks);

    void restoreMosaic(int imageId, DrawingTrack mosaicTrack);

    void restoreGraffiti(int imageId, DrawingTrack graffitiTrack);

    /**
     * The crop is given as a matrix together with a rectangle.
     */
    void restoreCrop(int imageId, Matrix matrix, RectF rectF);

    void restoreTag(int imageId, List<Tag> tags);
}
