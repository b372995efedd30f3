/*
 * Checks the single-select image picker's crop to a requested ratio. A 400x200 photo is written
 * into the cache folder and served through LocalMediaStore. ImageSelector.open is called with a
 * 1:1 crop, and the intent it starts is replayed into a real ImageSelectorActivity. The grid is
 * laid out by hand so its first view holder exists to tap. The result intent must name a 200x200
 * file cut from the photo's red middle.
 */
package com.taobao.taopai.business.share.imgpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.taopai.business.R;
import com.outside.shadow.LocalMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    @Test
    public void pickedPhotoComesBackCroppedToTheAskedRatio() throws Exception {
        // a 400x200 photo: red, with a blue band at each end
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                // Columns 0 to 99 and 300 to 399 turn blue, leaving red in 100 to 299. A centred
                // 200-pixel-wide square covers just the red band.
                if (x < 100 || x >= 300) {
                    photo.setPixel(x, y, Color.BLUE);
                }
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 shifts colours a little, so the final check allows a margin: red
            // above 200, blue below 60.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // LocalMediaStore is pointed at the cache folder that holds the one photo.
        System.setProperty(LocalMediaStore.DIR_PROPERTY, file.getParent());
        Robolectric.setupContentProvider(LocalMediaStore.class, MediaStore.AUTHORITY);

        // as the cover page opens it: one photo, cropped to the video frame's ratio (1:1 here)
        Activity cover = Robolectric.buildActivity(Activity.class).setup().get();
        // The image-loading callback does nothing; the test never looks at thumbnails.
        ImageSelector.open(cover, new ImageConfig.Builder((context, path, view) -> { })
                .singleSelect().requestCode(7).crop(1, 1, -1, -1).build());
        Intent intent = shadowOf(cover).getNextStartedActivityForResult().intent;
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_taopai_image_selector);
        // Robolectric does not lay out views by itself. Measuring and laying out the grid at
        // 320x480 binds the holder for position 0, which findViewHolderForAdapterPosition needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 480);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra(ImageSelector.EXTRA_RESULT);
        Bitmap cropped = BitmapFactory.decodeFile(picked.get(0));
        // A 1:1 crop of a 400x200 photo keeps the full height, so the result is 200x200.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // Pixel (100, 100) is the crop's centre, which is x = 200 on a centred crop of the photo,
        // inside the red band.
        assertTrue(Color.red(cropped.getPixel(100, 100)) > 200 && Color.blue(cropped.getPixel(100, 100)) < 60);
    }
}
