/*
 * Tests TPClipManager on a DefaultProject: recorded clips become video tracks, and the document
 * duration follows the clips' speed-adjusted lengths. Deleting the last clip removes its file and
 * its track. removeClips drops clips by index. The limit checks count the pending clip together
 * with the saved ones. Each clip is recorded with the same call order: start, set the pending
 * duration, save.
 */
package com.taobao.taopai.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;
import com.taobao.tixel.nle.DefaultProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TPClipManagerTest {

    /**
     * saveClip takes the duration from the preceding setPendingDuration, so that call must come
     * between startClip and saveClip.
     */
    private static void record(TPClipManager manager, String path, float speed, long ms) {
        manager.startClip(path, speed);
        manager.setPendingDuration(ms);
        manager.saveClip();
    }

    @Test
    public void recordedClipsGoIntoTheProjectAndDeleteLastRemovesFileAndTrack() throws Exception {
        DefaultProject project = new DefaultProject(null);
        TPClipManager manager = new TPClipManager(project);
        File first = File.createTempFile("clip", ".mp4");
        File second = File.createTempFile("clip", ".mp4");

        record(manager, first.getPath(), 1f, 2000);
        record(manager, second.getPath(), 2f, 4000);

        assertEquals(2, manager.getClipCount());
        // 2 s at speed 1 plus 4 s recorded at speed 2 (2 s in the output)
        assertEquals(4f, manager.getTotalSeconds(), 0.001f);
        TrackGroup group = ProjectCompat.getVideoTrackGroup(project);
        assertEquals(2, group.getChildNodes().getLength());
        // The newest clip is the last child of the video track group.
        assertEquals(second.getPath(), ((VideoTrack) group.getLastChild()).getPath());
        // the document is as long as its clips
        assertEquals(4f, project.getDocument().getDuration(), 0.001f);

        // Deleting the last clip removes the second file from disk, its track, and its 2 s from
        // the document.
        manager.deleteLastClip();
        assertEquals(1, manager.getClipCount());
        assertFalse(second.exists());
        assertEquals(1, group.getChildNodes().getLength());
        assertEquals(first.getPath(), ((VideoTrack) group.getLastChild()).getPath());
        assertEquals(2f, project.getDocument().getDuration(), 0.001f);
    }

    @Test
    public void removeClipsDropsOnlyTheNamedClips() {
        TPClipManager manager = new TPClipManager(new DefaultProject(null));
        // The paths do not exist on disk; only clip counts and durations are checked here.
        record(manager, "/nonexistent/a.mp4", 1f, 1000);
        record(manager, "/nonexistent/b.mp4", 1f, 1000);
        record(manager, "/nonexistent/c.mp4", 1f, 1000);

        // Index 1 is the second clip, b. Removing it leaves a and c, so 2 clips and 2 s.
        manager.removeClips(new int[]{1});

        assertEquals(2, manager.getClipCount());
        assertEquals(2f, manager.getTotalSeconds(), 0.001f);
    }

    @Test
    public void limitsOnClipCountAndDuration() {
        TPClipManager manager = new TPClipManager(new DefaultProject(null));
        assertTrue(manager.hasNoClipLimit());
        manager.setMaxClips(2);
        manager.setMaxDuration(5000, 1f);
        // The duration limit is a separate bound from the 5 s maximum, and isPendingWithinLimit
        // checks the pending clip's length against it.
        manager.setDurationLimit(1000);

        record(manager, "/nonexistent/a.mp4", 1f, 2000);
        // With one saved 2 s clip and nothing pending, both checks are false.
        assertFalse(manager.canAddClip());
        assertFalse(manager.isFull());

        // the pending clip counts towards the limits: 2 clips, 5.5 s of 5 s (+500 ms allowance)
        manager.startClip("/nonexistent/b.mp4", 1f);
        manager.setPendingDuration(3500);
        assertTrue(manager.canAddClip());
        assertTrue(manager.isFull());
        assertTrue(manager.isRemainingShort());
        // A pending 3500 ms clip exceeds the 1000 ms limit, while the 500 ms clip below stays
        // within it.
        assertFalse(manager.isPendingWithinLimit());
        manager.setPendingDuration(500);
        assertTrue(manager.isPendingWithinLimit());
    }
}
