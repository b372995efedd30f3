/*
 * Drives three time editors by hand: feedSample takes a sample time and flags and returns a code,
 * and the mapping methods convert between sample and composition time. The codes the tests expect
 * are 0 inside the range, 2 before it, 1 when the repeater jumps back to the range start, and 3
 * once the output has ended.
 */
package com.taobao.taopai.mediafw.impl;

import android.app.Application;
import android.media.MediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeEditorTest {

    @Test
    public void rangeRepeaterLoopsTheRangeUntilTheDuration() {
        AudioRangeRepeater repeater = new AudioRangeRepeater.Builder()
            .setRange(2000, 5000).setDuration(7000).build();

        assertEquals(2000, repeater.getSeekTime());
        assertEquals(2, repeater.feedSample(1000, 0));
        assertEquals(0, repeater.feedSample(4500, 0));
        // First pass: 4500 − 2000 = 2500.
        assertEquals(2500, repeater.getCompositionTime(4500));
        // the end of the range seeks back to its start
        assertEquals(1, repeater.feedSample(5000, 0));
        // Second pass adds one range length: 4500 − 2000 + 3000 = 5500.
        assertEquals(5500, repeater.getCompositionTime(4500));
        assertEquals(1, repeater.feedSample(5000, 0));
        // third pass: cut 1000 in, at 7000 of composition time
        assertEquals(0, repeater.feedSample(2500, 0));
        // The third pass starts at composition time 6000, so the duration 7000 is reached at
        // sample time 2000 + 1000 = 3000.
        assertEquals(3, repeater.feedSample(3000, 0));
        assertEquals(3000, repeater.getSampleTime(7000));
    }

    @Test
    public void codedSampleTrimmerEndsAtTheFirstKeyFrameAfterTheEnd() {
        CodedSampleTrimmer trimmer = new CodedSampleTrimmer(1000, 3000);

        assertEquals(1000, trimmer.getSeekTime());
        assertEquals(200, trimmer.getSampleTime(1200));
        assertEquals(0, trimmer.feedSample(2000, MediaCodec.BUFFER_FLAG_KEY_FRAME));
        // 3100 is past the end but not a key frame, so the sample is still kept.
        assertEquals(0, trimmer.feedSample(3100, 0));
        assertEquals(3, trimmer.feedSample(3200, MediaCodec.BUFFER_FLAG_KEY_FRAME));
        assertEquals(3, trimmer.feedSample(3300, 0));
        // reset clears the ended state, so the same 3300 is kept again.
        trimmer.reset();
        assertEquals(0, trimmer.feedSample(3300, 0));
    }

    @Test
    public void frameTrimmerKeepsTheHalfOpenRange() {
        FrameTrimmer trimmer = new FrameTrimmer(1000, 3000);

        assertEquals(2, trimmer.feedSample(999, 0));
        assertEquals(0, trimmer.feedSample(1000, 0));
        assertEquals(0, trimmer.feedSample(2999, 0));
        assertEquals(3, trimmer.feedSample(3000, 0));
        // 1500 − 1000 = 500.
        assertEquals(500, trimmer.getCompositionTime(1500));
    }
}
