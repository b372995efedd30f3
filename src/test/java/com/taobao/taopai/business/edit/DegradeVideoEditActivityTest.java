/*
 * Opens DegradeVideoEditActivity as the degraded recorder does, with a recorded file the shadow
 * metadata retriever reports as 3000 ms long. The recorded file must play in the page's VideoView.
 * The confirm button must set RESULT_OK, return the video path with a non-empty cover image file,
 * and finish the page.
 */
package com.taobao.taopai.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.VideoView;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.degrade.edit.DegradeVideoEditActivity;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DegradeVideoEditActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordedVideoIsShownAndReturnedWithItsCover() throws Exception {
        File video = folder.newFile("record.mp4");
        // The file holds 1000 zero bytes. The duration and cover frame the page reads come from
        // the metadata and frame registered next, keyed by the file's path.
        Files.write(video.toPath(), new byte[1000]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // For this source the retriever hands back a 72x128 bitmap at time -1000; the later check
        // on the cover file depends on it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), -1000,
                Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));

        // as the degraded recorder opens it
        Uri uri = Uri.parse(PageUrlConstants.degradeVideoEditUrl);
        // The extras mark the page as opened from the record page, give the video path, and carry
        // params parsed from the record URL with biz_scene tbonion.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .putExtra("from_record_page", true)
                .putExtra("VIDEO_PATH", video.getPath())
                .putExtra("taopai_enter_param", TaopaiParams.from(Uri.parse(PageUrlConstants.degradeRecordUrl + "?biz_scene=tbonion")));
        DegradeVideoEditActivity activity = Robolectric.buildActivity(DegradeVideoEditActivity.class, intent).setup().get();
        // The page's pending work gets time to run before the preview is checked.
        Boot.idle(200);
        VideoView preview = activity.findViewById(R.id.video_view);
        assertEquals(video.getPath(), shadowOf(preview).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(preview).getCurrentVideoState());

        activity.findViewById(R.id.ensure).performClick();
        ShadowActivity page = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, page.getResultCode());
        assertEquals(video.getPath(), page.getResultIntent().getStringExtra("videoURL"));
        // coverImage is a path, and the file it names must have been written with some content.
        assertTrue(new File(page.getResultIntent().getStringExtra("coverImage")).length() > 0);
        assertTrue(activity.isFinishing());
    }
}
