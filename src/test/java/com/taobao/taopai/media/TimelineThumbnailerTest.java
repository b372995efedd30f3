/*
 * Checks that DefaultTimelineThumbnailer, given a 2000 ms clip through a single-value locator
 * source, reports four thumbnails whose indexes arrive as 0, 1, 2, 3. The test starts it, then
 * pumps the Robolectric main looper until four callbacks have come or time runs out.
 */
package com.taobao.taopai.media;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.taopai.business.edit.TPEditVideoActivityTest;
import com.taobao.tixel.android.media.DefaultDataLocator;

import io.reactivex.Single;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimelineThumbnailerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extractsThumbnailsAtTheirTimes() throws Exception {
        // a 2 s clip of 720x1280 key frames
        String clip = TPEditVideoActivityTest.clip(folder, "clip.mp4", 2000);
        DefaultTimelineThumbnailer thumbnailer = new DefaultTimelineThumbnailer();
        thumbnailer.setLocatorSource(Single.just(new DefaultDataLocator(clip)));
        // The end, 2,000,000, is the 2000 ms clip in microseconds; the count 4 is what the wait
        // loop below stops at.
        thumbnailer.setTimeRange(0, 2_000_000, 4);
        thumbnailer.setImageSize(8);
        List<Integer> indexes = new ArrayList<>();
        // Only the index is kept, in arrival order, which is what the final assert compares.
        thumbnailer.setOnProgressCallback((t, index, bitmap) -> indexes.add(index));
        thumbnailer.start();
        // At most 300 rounds of 10 ms, about 3 s, so a stalled thumbnailer fails the assert
        // instead of hanging.
        for (int i = 0; i < 300 && indexes.size() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // the frames arrive in their order
        assertArrayEquals(new Integer[] { 0, 1, 2, 3 }, indexes.toArray(new Integer[0]));
    }
}
