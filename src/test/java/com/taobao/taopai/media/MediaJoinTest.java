/*
 * Joins media files into one, through the sequence builder and through the join helper. The
 * segments of a sequence are laid end to end on one timeline, and the joined file's length has to
 * match the last out point. A path that exists only in the retriever's metadata makes the join
 * fail with a PlatformIOException.
 */
package com.taobao.taopai.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.taobao.taopai.business.edit.TPEditVideoActivityTest;
import com.taobao.taopai.media.task.MediaTasks;
import com.taobao.taopai.media.task.SequenceBuilder;
import com.taobao.tixel.android.media.MediaMetadataSupport;
import com.taobao.tixel.api.exception.PlatformIOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaJoinTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A file that is not there, though the retriever knows its length. */
    private String segment(String name, long durationMs) {
        File file = new File(folder.getRoot(), name);
        // Only metadata is registered for the path; nothing is written to it.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(durationMs));
        return file.getPath();
    }

    @Test
    public void joinsRecordedSegmentsIntoOneFile() throws Exception {
        String a = TPEditVideoActivityTest.clip(folder, "a.mp4", 1500);
        String b = TPEditVideoActivityTest.clip(folder, "b.mp4", 2000);
        File out = new File(folder.getRoot(), "out/joined.mp4");

        SequenceBuilder sequence = MediaTasks.beginSequence(out.getPath()).addPaths(a, b);
        MediaSegment[] segments = sequence.getSegments();
        // getDuration is scaled by 1000 to the units of inPoint and outPoint, and the second
        // segment starts where the first one ends.
        long first = MediaMetadataSupport.getDuration(a) * 1000;
        assertEquals(first, segments[1].inPoint);
        // Its out point is the sum of both lengths.
        assertEquals(first + MediaMetadataSupport.getDuration(b) * 1000, segments[1].outPoint);

        // toSingle runs the join and emits the output path, and blockingGet waits for it.
        assertEquals(out.getPath(), sequence.toSingle().blockingGet());
        // Dividing by 1000 turns the last out point back into the units of getDuration.
        assertEquals(segments[1].outPoint / 1000, MediaMetadataSupport.getDuration(out.getPath()));
    }

    @Test
    public void aMissingSegmentFailsTheJoin() throws Throwable {
        String a = TPEditVideoActivityTest.clip(folder, "a.mp4", 100);
        String gone = segment("gone.mp4", 100);
        try {
            MediaJobCompat.joinSegments(new String[] { a, gone }, new File(folder.getRoot(), "joined.mp4").getPath());
        } catch (PlatformIOException e) {
            // A failed join reports a negative code.
            assertTrue(e.code < 0);
            return;
        }
        throw new AssertionError("missing segment joined");
    }
}
