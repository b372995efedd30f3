package com.taobao.taopai.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;

import com.taobao.idlefish.Boot;
import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.TPMergeVideoActivity;
import com.taobao.taopai.business.TPRecordVideoActivityTest;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TPMergeVideoActivityTest.DeviceExtractor.class)
public class TPMergeVideoActivityTest {

    /**
     * The device's demuxer: a video file (a recorded clip, or clips joined) holds one H.264 track
     * of a millisecond per byte, its samples spread evenly over it.
     */
    @Implements(MediaExtractor.class)
    public static class DeviceExtractor extends ShadowMediaExtractor {
        private static final Set<String> known = new HashSet<>();

        @Override
        @Implementation
        protected void setDataSource(String path) {
            File file = new File(path);
            if (file.isFile() && known.add(path)) {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280);
                format.setLong(MediaFormat.KEY_DURATION, file.length() * 1000);
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[4096]);
            }
            super.setDataSource(path);
        }

        /** As on a device, reading a sample leaves the buffer's position where it was. */
        @Override
        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            int position = buffer.position();
            int size = super.readSampleData(buffer, offset);
            buffer.position(position);
            return size;
        }

        /** -1 past the end of the track. */
        @Implementation
        protected long getSampleTime() {
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            if (track < 0) {
                return -1;
            }
            int position = ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[track];
            Object info = ReflectionHelpers.<List<?>>getField(this, "tracks").get(track);
            int length = ReflectionHelpers.<byte[]>getField(info, "sampleData").length;
            MediaFormat format = ReflectionHelpers.getField(info, "format");
            return position < length ? position * format.getLong(MediaFormat.KEY_DURATION) / length : -1;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearOrange() {
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
    }

    public static File firstExport(File dir) {
        File[] files = dir.listFiles((d, name) -> name.startsWith("export_"));
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void exportWritesTheVideoAndReturnsIt() throws Exception {
        // no hardware encoder here: the remote config picks the software (x264) video encoder
        File orange = folder.newFile("orange.json");
        Files.write(orange.toPath(), "{\"taopai\": {\"tixel.exporter.encoder_factory_flags\": \"none\"}}".getBytes("UTF-8"));
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, orange.getPath());
        Intent intent = TPEditVideoActivityTest.pageIntent(folder, PageUrlConstants.mergeVideoUrl + "?biz_scene=tbonion&return_page=edit");
        TPMergeVideoActivity activity = Robolectric.buildActivity(TPMergeVideoActivity.class, intent).setup().get();
        // the exporter writes into the project's output folder; the device reads the file back
        File[] written = new File[1];
        Project project = Sessions.createBootstrap(activity, null).createSessionClient().getProject();
        File outputDir = ProjectCompat.getExportFile(activity, project).getParentFile();
        Boot.idleUntil(() -> (written[0] = firstExport(outputDir)) != null);
        ShadowMediaMetadataRetriever.addMetadata(written[0].getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3500");
        ShadowMediaMetadataRetriever.addFrame(written[0].getPath(), -1000, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));

        Boot.idleUntil(activity::isFinishing);
        ShadowActivity page = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, page.getResultCode());
        Intent result = page.getResultIntent();
        assertEquals(written[0].getPath(), result.getStringExtra("videoURL"));
        assertTrue(written[0].length() > 0);
        assertTrue(new File(result.getStringExtra("coverImage")).length() > 0);
    }
}
