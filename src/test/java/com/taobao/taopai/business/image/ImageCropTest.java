/*
 * Lays out a crop view at 400x400, loads a 200x100 bitmap whose left half is red and right half is
 * blue, and checks the crop rectangle and the cropped bitmap for aspect ratios 1 and 2. The pixel
 * checks on each side of the colour seam show which part of the source the crop kept.
 */
package com.taobao.taopai.business.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.taobao.taopai.business.image.edit.crop.view.PissarroCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCropTest {

    /** A 200x100 image, red on the left half, blue on the right, in a 400x400 crop view. */
    private static PissarroCropView cropViewWithImage(float ratio) {
        PissarroCropView view = new PissarroCropView(RuntimeEnvironment.getApplication(), null);
        // The view gets its 400x400 size only after measure and layout; the crop rectangle the
        // tests expect (400 wide) is taken from that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.getOverlayView().setFreestyleCropMode(0);
        view.getCropImageView().setTargetAspectRatio(ratio);
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Columns 0 to 99 are red and 100 to 199 are blue, so the seam falls at source x =
                // 100.
                src.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
            }
        }
        view.getCropImageView().setImageBitmap(src);
        view.getCropImageView().setImageToWrapCropBounds(false);
        return view;
    }

    @Test
    public void squareCropTakesTheMiddleOfTheImage() {
        PissarroCropView view = cropViewWithImage(1f);

        RectF rect = view.getCropRect();
        // Each side may be off by up to half a pixel from 400.
        assertEquals(400f, rect.width(), 0.5f);
        assertEquals(400f, rect.height(), 0.5f);
        Bitmap cropped = view.getCroppedBitmap();
        assertNotNull(cropped);
        // A 100x100 result is the middle of the 200x100 source, its columns 50 to 149, so the seam
        // falls at cropped x = 50.
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // Cropped x 10 maps to source 60 (red) and cropped x 90 maps to source 140 (blue), one on
        // each side of the seam.
        assertEquals(Color.RED, cropped.getPixel(10, 50));
        assertEquals(Color.BLUE, cropped.getPixel(90, 50));
    }

    @Test
    public void wideCropKeepsItsRatio() {
        PissarroCropView view = cropViewWithImage(2f);

        RectF rect = view.getCropRect();
        assertEquals(400f, rect.width(), 0.5f);
        assertEquals(200f, rect.height(), 0.5f);
        Bitmap cropped = view.getCroppedBitmap();
        // A 200x100 result means the whole source was kept at ratio 2, so the seam stays at x =
        // 100: x 50 is red and x 150 is blue.
        assertEquals(200, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(50, 50));
        assertEquals(Color.BLUE, cropped.getPixel(150, 50));
    }
}
