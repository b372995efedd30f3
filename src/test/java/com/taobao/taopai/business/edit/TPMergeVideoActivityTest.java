/*
 * Opens the video-merge page in Robolectric with a page intent built by
 * TPEditVideoActivityTest.pageIntent over the rule's temporary folder, lets Boot idle until the
 * page acts, and then checks where the merged video went. With return_page=edit in the URL, the
 * page is expected to finish with RESULT_OK, a videoURL of about 3.5 s and a non-empty coverImage
 * file. Without it, the page is expected to start the upload-manager page, and the newest upload
 * task must point at a non-empty local video. durationMs reads a video's length through
 * MediaMetadataRetriever, and firstExport picks an "export_" file from a folder.
 */
package com.taobao.taopai.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.TPMergeVideoActivity;
import com.taobao.taopai.business.bean.upload.TaskModel;
import com.taobao.taopai.business.module.upload.UploadManagerClient;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TPMergeVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns null when listFiles gives null (dir is not a readable directory) or finds no match;
     * with several "export_" files, whichever listFiles lists first is returned, since its order
     * is not defined.
     */
    public static File firstExport(File dir) {
        File[] files = dir.listFiles((d, name) -> name.startsWith("export_"));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** The length of a video file, as the device reads it. */
    public static long durationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        // The duration comes back as a decimal string of milliseconds; if the key is absent,
        // extractMetadata gives null and parseLong throws NumberFormatException.
        return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    @Test
    public void exportWritesTheVideoAndReturnsIt() throws Exception {
        Intent intent = TPEditVideoActivityTest.pageIntent(folder, PageUrlConstants.mergeVideoUrl + "?biz_scene=tbonion&return_page=edit");
        TPMergeVideoActivity activity = Robolectric.buildActivity(TPMergeVideoActivity.class, intent).setup().get();
        // The page finishes itself once the export is done, so isFinishing marks the point at
        // which the result code and intent are set.
        Boot.idleUntil(activity::isFinishing);
        ShadowActivity page = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, page.getResultCode());
        Intent result = page.getResultIntent();
        // the two clips' 3.5 s, frame by frame
        String video = result.getStringExtra("videoURL");
        // A tolerance of 200 ms accepts any length from 3301 to 3699 ms.
        assertTrue(Math.abs(durationMs(video) - 3500) < 200);
        assertTrue(new File(result.getStringExtra("coverImage")).length() > 0);
    }

    @Test
    public void exportWithoutShareInfoGoesOnToTheUploads() throws Exception {
        Intent intent = TPEditVideoActivityTest.pageIntent(folder, PageUrlConstants.mergeVideoUrl + "?biz_scene=tbonion");
        TPMergeVideoActivity activity = Robolectric.buildActivity(TPMergeVideoActivity.class, intent).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity below
        // still returns the same intent.
        Boot.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only the paths are compared, so query parameters on either URL do not affect the match.
        assertEquals(Uri.parse(PageUrlConstants.uploadManagerUrl).getPath(), next.getData().getPath());
        List<TaskModel> tasks = new UploadManagerClient(activity).getTasks();
        // The last task in the client's list is taken to be the one this export added.
        assertTrue(new File(tasks.get(tasks.size() - 1).video.mLocalVideoPath).length() > 0);
    }
}
