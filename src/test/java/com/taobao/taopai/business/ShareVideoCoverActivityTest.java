/*
 * Exercises the cover picker page. coverPage boots, muxes a synthetic 2 s clip, puts it in a fresh
 * session project and opens the page with the session's data, keeping the project and the clip
 * path in fields. Each test either answers the local photo picker with a path list or skips it,
 * then confirms and reads coverPath from the result. Without a photo the page renders a frame of
 * the clip, and those tests wait for the activity to finish. The last case compares the saved
 * cover byte for byte with a frame that VideoCoverGenerator renders from the same clip.
 */
package com.taobao.taopai.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.edit.TPEditVideoActivityTest;
import com.taobao.taopai.business.edit.VideoCoverGenerator;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.share.imgpicker.ImageSelector;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoCoverActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by coverPage and null until a test has opened the page.
     */
    private Project project;

    /**
     * Path of the muxed clip, kept so the frame comparison can render reference frames from the
     * same file.
     */
    private String clip;

    /**
     * A 2 s 72x128 clip: each frame one run of 72 * 128 * 4 bytes (varint 0x80 0xa0 0x02) of a grey
     * that grows with its time.
     */
    private String clip() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 72, 128);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67}));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68}));
        // Each sample is built from its timestamp: the fourth byte is ms / 10, so 0 ms gives 0 and
        // 1002 ms gives 100, and frames taken at different times differ.
        return TPEditVideoActivityTest.mux(folder, "a.mp4", 2000, format,
                ms -> new byte[]{0x48, (byte) 0x80, 0x01, (byte) (ms / 10), (byte) 0x80, (byte) 0xa0, 0x02});
    }

    /** As the publish page opens it: the cover page's URL and the session's data. */
    private ShareVideoCoverActivity coverPage() throws Exception {
        // An empty query opens the page URL as it is.
        return coverPage("");
    }

    private ShareVideoCoverActivity coverPage(String query) throws Exception {
        Boot.agreeAndBoot();
        clip = clip();
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        SessionBootstrap bootstrap = Sessions.createBootstrap(caller, null);
        SessionClient session = bootstrap.createSessionClient();
        project = bootstrap.createProject();
        session.setProject(project);
        ProjectCompat.setResolution(project, 720, 1280);
        ProjectCompat.addVideoTrack(project, clip, 0f);

        Bundle bundle = new Bundle();
        session.fillSessionData(bundle);
        // query is appended as it stands, so a non-empty one must begin with "?".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PageUrlConstants.shareVideoCoverUrl + query)).putExtras(bundle);
        return Robolectric.buildActivity(ShareVideoCoverActivity.class, intent).setup().get();
    }

    @Test
    public void aPhotoPickedFromTheDeviceBecomesTheCover() throws Exception {
        ShareVideoCoverActivity activity = coverPage();
        ShadowActivity page = shadowOf(activity);

        activity.findViewById(R.id.fl_taopai_share_select_local_cover_img).performClick();
        ShadowActivity.IntentForResult picker = page.getNextStartedActivityForResult();
        File photo = folder.newFile("photo.jpg");
        Files.write(photo.toPath(), new byte[10]);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picker answers with a path list under ImageSelector.EXTRA_RESULT; here it holds one
        // entry, the 10-byte photo.
        page.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, picked));

        activity.findViewById(R.id.btn_taopai_share_confirm_cover).performClick();
        // With a picked photo, confirm sets the result with no idle in between, and the result
        // carries the photo's own path.
        assertEquals(Activity.RESULT_OK, page.getResultCode());
        assertEquals(photo.getPath(), page.getResultIntent().getStringExtra("coverPath"));
    }

    @Test
    public void aPickerReturningNoPhotoLeavesAFrameOfTheVideoAsTheCover() throws Exception {
        ShareVideoCoverActivity activity = coverPage();
        ShadowActivity page = shadowOf(activity);

        activity.findViewById(R.id.fl_taopai_share_select_local_cover_img).performClick();
        ShadowActivity.IntentForResult picker = page.getNextStartedActivityForResult();
        // An empty list stands for the picker closing with nothing chosen.
        page.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, new ArrayList<String>()));

        activity.findViewById(R.id.btn_taopai_share_confirm_cover).performClick();
        // The video frame is rendered after the click, so the test waits until the page finishes
        // before reading the result.
        Boot.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, page.getResultCode());
        assertTrue(new File(page.getResultIntent().getStringExtra("coverPath")).length() > 0);
    }

    @Test
    public void withNoPhotoAFrameOfTheVideoBecomesTheCover() throws Exception {
        ShareVideoCoverActivity activity = coverPage();
        activity.findViewById(R.id.btn_taopai_share_confirm_cover).performClick();
        Boot.idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File cover = new File(shadowOf(activity).getResultIntent().getStringExtra("coverPath"));
        // A non-empty file shows that a frame was written; its content is checked only in the
        // pressed-cover case.
        assertTrue(cover.length() > 0);
    }

    @Test
    public void anElementsListWithNoEntriesKeepsTheSessionsVideo() throws Exception {
        // %5B%5D is the URL encoding of [], an elements list with no entries.
        ShareVideoCoverActivity activity = coverPage("?elements=%5B%5D");
        activity.findViewById(R.id.btn_taopai_share_confirm_cover).performClick();
        Boot.idleUntil(activity::isFinishing);

        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("coverPath")).length() > 0);
    }

    @Test
    public void aPressedCoverIsTheFrameThatConfirmReturns() throws Exception {
        ShareVideoCoverActivity activity = coverPage();
        RecyclerView covers = activity.findViewById(R.id.rv_taopai_share_cover_covers);
        // The 2 s clip gives six covers, (2000 + 5) / 6 ms apart: the fourth is the frame at 1002 ms.
        Boot.idleUntil(() -> covers.getChildCount() > 3
                && null != ((ImageView) covers.getChildAt(3).findViewById(R.id.img_taopai_share_covers_current_cover)).getDrawable());
        // The wait above ensures the fourth item exists and its thumbnail has loaded. Pressing it
        // selects that frame, and the short idle lets the selection settle before confirm.
        covers.getChildAt(3).findViewById(R.id.img_taopai_share_covers_current_cover).performClick();
        Boot.idle(100);

        activity.findViewById(R.id.btn_taopai_share_confirm_cover).performClick();
        Boot.idleUntil(activity::isFinishing);
        File cover = new File(shadowOf(activity).getResultIntent().getStringExtra("coverPath"));
        // Renders reference frames at 1002 ms and at 0 ms. The check that they differ guards
        // against every frame coming out the same, which would let the final equality pass for any
        // pick.
        byte[] frame = Files.readAllBytes(VideoCoverGenerator.generateCover(clip, folder.newFile("1002.jpg"), 1002).toPath());
        byte[] first = Files.readAllBytes(VideoCoverGenerator.generateCover(clip, folder.newFile("0.jpg"), 0).toPath());
        assertFalse(Arrays.equals(first, frame));
        assertArrayEquals(frame, Files.readAllBytes(cover.toPath()));
    }
}
