/*
 * Walks two whole flows page by page under Robolectric. One records a clip through the record,
 * preview and merge pages back to the launcher's caller. The other picks a local video through the
 * picker, clip, publish, merge and upload pages. Robolectric starts no page itself. Each step
 * takes the intent the previous page started for a result, checks with started that it resolves to
 * the expected page, and builds that activity. back then replays results innermost first.
 * Boot.idle and idleUntil pump the loopers while recording, trimming and export run. The exported
 * files are then checked with MediaExtractor for duration, track lengths, size and frame count.
 */
package com.taobao.taopai.business.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;

import com.outside.shadow.LocalMediaStore;
import com.taobao.idlefish.Boot;
import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.ShareMainNewActivity;
import com.taobao.taopai.business.ShareMainNewActivityTest;
import com.taobao.taopai.business.SocialVideoPreviewActivityRefactor;
import com.taobao.taopai.business.TPMergeVideoActivity;
import com.taobao.taopai.business.TPRecordVideoActivityTest;
import com.taobao.taopai.business.edit.TPEditVideoActivityTest;
import com.taobao.taopai.business.edit.TPMergeVideoActivityTest;
import com.taobao.taopai.business.module.upload.UploadManagerActivity;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.record.fragment.SocialRecordVideoActivity_Module;
import com.taobao.taopai.business.record.fragment.SocialRecordVideoFragment;
import com.taobao.taopai.business.record.videopicker.ClipLocalVideoActivity;
import com.taobao.taopai.business.record.videopicker.VideoPickerActivity;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.clip.TPClipManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;

/** The home selector's default flow, page after page as the workflow graph leads. */
@RunWith(RobolectricTestRunner.class)
public class PublishFlowTest {

    /**
     * Holds the picked video's media folder for the second test; removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The intent the caller's page started for a result, checked to open the given page. */
    private static Intent started(Activity caller, Class<? extends Activity> page) {
        // Taking the intent removes it from the caller's queue of started activities, so each
        // started page can be fetched only once.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Resolving through the package manager also covers intents that name a page by URL rather
        // than by class.
        assertEquals(page.getName(), caller.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    /** Hands a finished page's result to the page that started it. */
    private static void back(Activity caller, Intent intent, Activity page) {
        // The page must already have called finish before its result is handed back.
        assertTrue(page.isFinishing());
        // receiveResult finds the request code the caller used for this intent and calls the
        // caller's onActivityResult with the page's result code and data.
        shadowOf(caller).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Gives the caller time to react, which for the launcher means finishing with its own
        // result.
        Boot.idle(100);
    }

    @After
    public void clearOrange() {
        // System properties outlive a test, so both are cleared to keep one test's media folder or
        // settings out of the next.
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
        System.clearProperty(LocalMediaStore.DIR_PROPERTY);
    }

    @Test
    public void recordedVideoGoesThroughPreviewAndExportBackToTheCaller() throws Exception {
        TPRecordVideoActivityTest.device(0, 1);
        Boot.agreeAndBoot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The capture entry URL with the publish scene decides which graph the launcher follows.
        Intent entry = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.m.taobao.com/taopai/capture.html?biz_scene=idlefish_publish"));
        WorkflowLauncherActivity launcher = Robolectric.buildActivity(WorkflowLauncherActivity.class, entry).setup().get();

        // the graph's record page: the camera previews into the window's surface, one clip is recorded
        Intent toRecord = started(launcher, SocialRecordVideoActivity_Module.class);
        // The graph passes its own scene name to the record page in the URL.
        assertEquals("olddefaultpublish", toRecord.getData().getQueryParameter("scene"));
        // The page gets a copy, so the intent kept for back() stays exactly as it was started.
        SocialRecordVideoActivity_Module record = Robolectric.buildActivity(SocialRecordVideoActivity_Module.class, new Intent(toRecord)).setup().get();
        // The camera view's fake holder stands in for a real window surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(record.<android.view.SurfaceView>findViewById(R.id.camera_view)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks cannot disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        }
        SocialRecordVideoFragment fragment = (SocialRecordVideoFragment) record.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The recorder and clip manager are private fields of the fragment, read by reflection to
        // watch recording state.
        RecorderModel recorder = ReflectionHelpers.getField(fragment, "modelRecorder");
        TPClipManager clips = ReflectionHelpers.getField(fragment, "mClipManager");
        // Recording can only start once the camera has opened on the new surface.
        Boot.idleUntil(recorder::canStartRecording);
        // the flash button turns the flash on, and a second press off again
        record.findViewById(R.id.btn_toggle_flash).performClick();
        assertTrue(recorder.isGridEnabled());
        record.findViewById(R.id.btn_toggle_flash).performClick();
        assertFalse(recorder.isGridEnabled());
        View button = record.findViewById(R.id.btn_record);
        TPRecordVideoActivityTest.tap(button);
        Boot.idleUntil(recorder::isRecording);
        // past the scene's least length, on the recorder's clock
        Boot.idleUntil(() -> clips.getDuration() > fragment.mTaopaiParams.minDuration * 1000 + 500);
        TPRecordVideoActivityTest.tap(button);
        Boot.idleUntil(recorder::isIdle);
        // The confirm button moves on only after the recorder is idle and the clip is saved.
        record.findViewById(R.id.taopai_record_video_ok_img).performClick();
        Boot.idleUntil(() -> shadowOf(record).peekNextStartedActivityForResult() != null);

        // record → videoEdit (the preview) → merge (the export)
        Intent toPreview = started(record, SocialVideoPreviewActivityRefactor.class);
        SocialVideoPreviewActivityRefactor preview = Robolectric.buildActivity(SocialVideoPreviewActivityRefactor.class, new Intent(toPreview)).setup().get();
        Boot.idle(500);
        preview.findViewById(R.id.video_edit_next).performClick();
        Boot.idleUntil(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
        Intent toMerge = started(preview, TPMergeVideoActivity.class);
        TPMergeVideoActivity merge = Robolectric.buildActivity(TPMergeVideoActivity.class, new Intent(toMerge)).setup().get();
        // The export folder is the parent of the path ProjectCompat gives a fresh session's
        // project. Only the folder is used, since the file name may differ.
        File outputDir = ProjectCompat.getExportFile(merge, Sessions.createBootstrap(merge, null).createSessionClient().getProject()).getParentFile();
        File[] written = new File[1];
        // The one-element array lets the lambda keep the file it found for the checks below.
        Boot.idleUntil(() -> (written[0] = TPMergeVideoActivityTest.firstExport(outputDir)) != null);
        // The merge page finishes on its own once the export is written.
        Boot.idleUntil(merge::isFinishing);

        // "end": each page hands the export back to the one before, the entry to its caller
        back(preview, toMerge, merge);
        back(record, toPreview, preview);
        back(launcher, toRecord, record);
        ShadowActivity caller = shadowOf(launcher);
        assertTrue(launcher.isFinishing());
        assertEquals(Activity.RESULT_OK, caller.getResultCode());
        // The caller gets the exported file's path as videoURL.
        assertEquals(written[0].getPath(), caller.getResultIntent().getStringExtra("videoURL"));
        assertTrue(written[0].length() > 0);
        // the merge holds the recorded frames: its video starts at 0 and lasts as long as the recorded clip's
        MediaExtractor video = new MediaExtractor();
        video.setDataSource(written[0].getPath());
        video.selectTrack(0);
        // The first video sample must sit at time 0, with no leading gap.
        assertEquals(0, video.getSampleTime());
        long recorded = TPMergeVideoActivityTest.durationMs(clips.getClips().get(0).videoPath);
        assertTrue(recorded > 1000);
        // The export's duration must be within 100 ms of the recorded clip's.
        assertEquals(recorded, TPMergeVideoActivityTest.durationMs(written[0].getPath()), 100);
        // and the recorded sound, as long as the pictures
        assertEquals(recorded * 1000, video.getTrackFormat(1).getLong(MediaFormat.KEY_DURATION), 300000);
        // the pictures keep up with the sound: they end no more than a frame (30 a second) before it
        assertTrue(video.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION) > video.getTrackFormat(1).getLong(MediaFormat.KEY_DURATION) - 1000000 / 30);
    }

    @Test
    public void pickedVideoIsClippedPublishedAndExportedAtItsSize() throws Exception {
        // the phone's one video, 720x1280, with its sound, as the device's muxer writes it
        File media = folder.newFolder("media");
        // Mono AAC at 44100 Hz for the picked clip's sound track.
        MediaFormat sound = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        // The format carries a csd-0 buffer, as a track written by a device muxer does.
        sound.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x08}));
        // A 6000 ms clip in the media subfolder, so the store's folder holds only this one video.
        TPEditVideoActivityTest.clip(folder, "media/clip.mp4", 6000, sound);
        System.setProperty(LocalMediaStore.DIR_PROPERTY, media.getPath());
        Robolectric.setupContentProvider(LocalMediaStore.class, MediaStore.AUTHORITY);
        Boot.agreeAndBoot();
        // frames come with the clock: the clip page's playhead animation restarts on every loop of the preview
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO);

        // the picker lists it (its scanner reads no size), the clip page plays it and hands it on to the publish page
        Intent entry = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.m.taobao.com/taopai/select.html?biz_scene=idlefish_publish"));
        // The picker is opened straight from the select entry URL, with no recorder extras.
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, entry).setup().get();
        Boot.idle(500);
        RecyclerView grid = picker.findViewById(R.id.gv_taopai_video_picker_videos);
        // The folder's only video is at position 0.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ClipLocalVideoActivity clip = Robolectric.buildActivity(ClipLocalVideoActivity.class,
                new Intent(started(picker, ClipLocalVideoActivity.class))).setup().get();
        // The clip page's preview surface is reported by hand at 720x1280.
        clip.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        Boot.idle(500);
        clip.findViewById(R.id.img_ok).performClick();
        Boot.idleUntil(() -> shadowOf(clip).peekNextStartedActivityForResult() != null);
        ShareMainNewActivity publish = Robolectric.buildActivity(ShareMainNewActivity.class,
                new Intent(started(clip, ShareMainNewActivity.class))).setup().get();
        Boot.idle(500);

        // titled, 发布: the merge exports, the upload page sends the publish request
        ((EditText) publish.findViewById(R.id.et_share_title)).setText("我的新视频");
        // Publishing asks for confirmation first; the positive button of the latest dialog lets it
        // go on.
        publish.findViewById(R.id.btn_share_publish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Boot.idleUntil(() -> shadowOf(publish).peekNextStartedActivityForResult() != null);
        TPMergeVideoActivity merge = Robolectric.buildActivity(TPMergeVideoActivity.class,
                new Intent(started(publish, TPMergeVideoActivity.class))).setup().get();
        // The same folder rule as in the first test locates this merge's export.
        File outputDir = ProjectCompat.getExportFile(merge, Sessions.createBootstrap(merge, null).createSessionClient().getProject()).getParentFile();
        File[] written = new File[1];
        Boot.idleUntil(() -> (written[0] = TPMergeVideoActivityTest.firstExport(outputDir)) != null);
        // After exporting, the merge page starts the upload page.
        Boot.idleUntil(() -> shadowOf(merge).peekNextStartedActivityForResult() != null);
        // Only setup is needed; the upload page sends the save request on its own.
        Robolectric.buildActivity(UploadManagerActivity.class, new Intent(started(merge, UploadManagerActivity.class))).setup();
        // Waits until the save request has been answered.
        Boot.idleUntil(() -> ShareMainNewActivityTest.answered("mtop.taopai.share.material.save") != null);

        // the export and the request have the picked video's size
        MediaExtractor video = new MediaExtractor();
        video.setDataSource(written[0].getPath());
        assertEquals(720, video.getTrackFormat(0).getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1280, video.getTrackFormat(0).getInteger(MediaFormat.KEY_HEIGHT));
        // with each of its 150 frames (25 a second), however slow the encoder's callbacks
        video.selectTrack(0);
        // Counting starts at 1 because the extractor is already on the first sample after
        // selectTrack. Each successful advance adds one more.
        int frames = 1;
        while (video.advance()) {
            frames++;
        }
        // 6 s at 25 frames a second is 150 frames, allowing one either way.
        assertEquals(150, frames, 1);
        String publishData = ShareMainNewActivityTest.answered("mtop.taopai.share.material.save").getData();
        // The request data must carry the picked video's 720 width and 1280 height; on failure the
        // data itself is the assertion message.
        assertTrue(publishData, publishData.contains("\"width\":720") && publishData.contains("\"height\":1280"));
    }
}
