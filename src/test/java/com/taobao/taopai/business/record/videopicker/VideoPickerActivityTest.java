/*
 * Opens VideoPickerActivity the way the recorder does, with FakeMediaStore's fixed rows as the
 * device's videos. It checks how many videos the grid lists and what tapping one hands to the clip
 * page. The scan finishes off the main thread, so the test alternates short sleeps with
 * main-looper idles before it reads the adapter. The first cell must then start the clip page with
 * the picked VideoInfo list in its intent.
 */
package com.taobao.taopai.business.record.videopicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerActivityTest {

    @Test
    public void listsDeviceVideosAndHandsThePickedOneToTheClipPage() throws Exception {
        // The same four rows as LocalVideoScannerTest. Only two of them are expected to reach the
        // grid.
        Robolectric.setupContentProvider(LocalVideoScannerTest.FakeMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO);
        Boot.agreeAndBoot();
        // as the recorder opens it: the picker's URL with the recorder's params (read from its entry URL)
        Uri url = Uri.parse(PageUrlConstants.selectUrl + "?biz_scene=picker");
        // from_record_page marks the launch as coming from the recorder, as the comment above
        // describes.
        Intent intent = new Intent(Intent.ACTION_VIEW, url).putExtra("from_record_page", true)
                .putExtra("taopai_enter_param", TaopaiParams.from(url));
        VideoPickerActivity activity = Robolectric.buildActivity(VideoPickerActivity.class, intent).setup().get();
        // Twenty rounds of a 50 ms sleep and a main-looper idle give the background scan about one
        // second to post its result.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView grid = activity.findViewById(R.id.gv_taopai_video_picker_videos);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Position 0 is d.mp4, the newest of the listed rows.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only the path is compared, so query parameters the picker adds to the clip URL do not
        // matter.
        assertEquals(Uri.parse(PageUrlConstants.clipUrl).getPath(), next.getData().getPath());
        @SuppressWarnings("unchecked")
        List<VideoInfo> picked = (List<VideoInfo>) next.getSerializableExtra("taopai_clip_local_video_info");
        assertEquals("/sdcard/d.mp4", picked.get(0).getPath());
    }
}
