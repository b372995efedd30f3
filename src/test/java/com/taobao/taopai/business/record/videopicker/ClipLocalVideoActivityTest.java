/*
 * Drives ClipLocalVideoActivity under Robolectric with a generated local clip, the way the video
 * picker opens it. One test confirms a preset range and expects the trimmed file and the range in
 * the next page's intent. One expects an empty elements list not to close the page. One expects a
 * selection longer than max_duration to be refused with a toast. Each playback test boots, grants
 * capture and storage permissions, and registers the clip under a media content Uri. It then
 * passes the picked VideoInfo list, entry params and preset range as extras and signals the
 * preview surface by hand before idling.
 */
package com.taobao.taopai.business.record.videopicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.media.MediaTranscodeTest;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClipLocalVideoActivityTest {
    /**
     * Generated source clips live here and are removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void thePickedVideoIsTrimmedToItsRangeAndHandedOn() throws Exception {
        Boot.agreeAndBoot();
        // frames come with the clock, not at once: the playhead animation restarts on every loop of the preview
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // a local video of 10 s: one sample a second
        File source = MediaTranscodeTest.clip(folder, "local.mp4", 1_000_000);
        // Registers the generated file under the media content Uri with id 0, so reads through
        // that Uri get the clip's bytes.
        MediaTranscodeTest.serve(Uri.parse("content://media/external/video/media/0"), source);
        VideoInfo video = new VideoInfo(source.getPath());
        // Duration and size are set by hand to match the generated clip: 10000 ms for its ten
        // one-second samples.
        video.setDuration(10000);
        video.setWidth(720);
        video.setHeight(1280);
        ArrayList<VideoInfo> picked = new ArrayList<>();
        picked.add(video);

        // as the picker opens it: the clip page's URL, the picked videos and the entry params
        Uri url = Uri.parse(PageUrlConstants.clipUrl + "?biz_scene=tbonion&max_duration=15");
        Intent intent = new Intent(Intent.ACTION_VIEW, url)
                .putExtra("taopai_clip_local_video_info", picked)
                .putExtra("taopai_enter_param", TaopaiParams.from(url))
                .putExtra("clip_preset_point", new long[] { 2000, 6000 });
        // setup() takes the page through create, start and resume before the surface callback
        // below.
        ClipLocalVideoActivity activity = Robolectric.buildActivity(ClipLocalVideoActivity.class, intent).setup().get();
        // The surface callback is called directly with 720x1280, because under Robolectric the
        // TextureView never reports a surface on its own.
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        Boot.idle(200);

        activity.findViewById(R.id.img_ok).performClick();
        // Trimming runs off the main looper, so idling repeats until the next page's intent shows
        // up.
        Boot.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The range goes out unchanged as clip_output_point.
        assertArrayEquals(new long[] { 2000, 6000 }, next.getLongArrayExtra("clip_output_point"));
        // the samples at 2, 3, 4 and 5 s
        assertEquals(4, MediaTranscodeTest.samples(new File(next.getStringExtra("clip_output_path"))));
    }

    @Test
    public void anElementsListWithNoEntriesOpensThePageWithNoVideo() throws Exception {
        Boot.agreeAndBoot();
        // %5B%5D is the URL-encoded empty array, so the elements parameter names no video at all.
        Uri url = Uri.parse(PageUrlConstants.clipUrl + "?biz_scene=tbonion&elements=%5B%5D");
        Intent intent = new Intent(Intent.ACTION_VIEW, url).putExtra("taopai_enter_param", TaopaiParams.from(url));
        ClipLocalVideoActivity activity = Robolectric.buildActivity(ClipLocalVideoActivity.class, intent).setup().get();

        // The page must stay open, not finish itself, when the elements list gives it nothing to
        // play.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSelectionLongerThanTheMaximumIsNotHandedOn() throws Exception {
        Boot.agreeAndBoot();
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        File source = MediaTranscodeTest.clip(folder, "local.mp4", 1_000_000);
        MediaTranscodeTest.serve(Uri.parse("content://media/external/video/media/0"), source);
        // two videos of 10 s, each cut to 2 - 10 s: 16 s in all, over the 15 s maximum
        ArrayList<VideoInfo> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            VideoInfo video = new VideoInfo(source.getPath());
            video.setDuration(10000);
            video.setWidth(720);
            video.setHeight(1280);
            picked.add(video);
        }

        Uri url = Uri.parse(PageUrlConstants.clipUrl + "?biz_scene=tbonion&max_duration=15");
        Intent intent = new Intent(Intent.ACTION_VIEW, url)
                .putExtra("taopai_clip_local_video_info", picked)
                .putExtra("taopai_enter_param", TaopaiParams.from(url))
                .putExtra("clip_preset_point", new long[] { 2000, 10000 });
        ClipLocalVideoActivity activity = Robolectric.buildActivity(ClipLocalVideoActivity.class, intent).setup().get();
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        Boot.idle(200);

        activity.findViewById(R.id.img_ok).performClick();
        Boot.idle(200);

        // No page is started when the total is over the limit.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The toast names the limit from max_duration, printed as a float, 15.0.
        assertEquals("视频时长不能超过15.0秒", ShadowToast.getTextOfLatestToast());
    }
}
