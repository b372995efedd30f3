/*
 * Checks that deleting a segment on the preview list and then replaying the project's remaining
 * clip order into the recorder's clip manager keeps the two in step. Three clips are recorded into
 * one DefaultProject through TPClipManager, and VideoListModel edits that same project. The clip
 * order read back from the project's video track group is then fed to resetClips. The test
 * therefore relies on the list model and the clip manager sharing one project instance.
 */
package com.taobao.taopai.business.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.nle.DefaultProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoListModelTest {

    @Test
    public void deletingASegmentInThePreviewDropsItFromTheRecorder() throws Exception {
        DefaultProject project = new DefaultProject(null);
        TPClipManager clips = new TPClipManager(project);
        File[] files = new File[3];
        for (int i = 0; i < files.length; i++) {
            files[i] = File.createTempFile("clip", ".mp4");
            clips.startClip(files[i].getPath(), 1f);
            // Pending durations are 1000, 2000 and 3000 ms for i = 0, 1 and 2. Dropping the middle
            // clip leaves 1 + 3 = 4 s, which the total-seconds check below expects.
            clips.setPendingDuration(1000 * (i + 1));
            clips.saveClip();
        }

        // the preview page: the last clip is selected first, the user picks the middle one and
        // deletes it
        VideoListModel list = new VideoListModel(project);
        list.selectLastTrack();
        assertTrue(list.isSelected(2));
        list.selectIndex(1);
        // After index 1 is removed, the selection is expected on the item that moved into its
        // place, the former third clip, now at index 1.
        list.removeSelectedTrack();
        assertEquals(2, list.getItemCount());
        assertTrue(list.isSelected(1));

        // the preview page returns the clip order it leaves in the project
        List<Integer> order = new ArrayList<>();
        for (Node node : ProjectCompat.getVideoTrackGroup(project).getChildNodes()) {
            order.add(ProjectCompat.getClipIndex((Track) node));
        }
        // The tracks keep the clip indices they were saved with, so the survivors read 0 and 2
        // rather than 0 and 1.
        assertEquals("[0, 2]", order.toString());

        int[] selection = new int[order.size()];
        for (int i = 0; i < selection.length; i++) {
            selection[i] = order.get(i);
        }
        // resetClips takes the original indices to keep. The checks below expect the dropped
        // clip's file to be deleted and the kept clips' files to remain.
        clips.resetClips(selection);

        assertEquals(2, clips.getClips().size());
        assertEquals(files[0].getPath(), clips.getClips().get(0).videoPath);
        assertEquals(files[2].getPath(), clips.getClips().get(1).videoPath);
        assertEquals(4f, clips.getTotalSeconds(), 0.001f);
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
        // After the reset, the track at position 1 is expected to carry clip index 1, its new
        // place, no longer 2.
        assertEquals(1, ProjectCompat.getClipIndex((Track) ProjectCompat.getVideoTrack(project, 1)));
    }
}
