/*
 * Checks that the cropped size is read from a decoder format's crop keys rather than from its
 * coded size of 1920 by 1088.
 */
package com.taobao.tixel.android.media;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaFormatSupportTest {

    @Test
    public void decoderCropGivesTheVisibleSize() {
        MediaFormat format = MediaFormat.createVideoFormat("video/raw", 1920, 1088);
        format.setInteger("crop-left", 0);
        format.setInteger("crop-top", 0);
        // Crop bounds are inclusive: width is 1919 - 0 + 1 = 1920 and height is 1079 - 0 + 1 =
        // 1080.
        format.setInteger("crop-right", 1919);
        format.setInteger("crop-bottom", 1079);
        assertEquals(1920, MediaFormatSupport.getCroppedWidth(format, 0));
        assertEquals(1080, MediaFormatSupport.getCroppedHeight(format, 0));
    }
}
