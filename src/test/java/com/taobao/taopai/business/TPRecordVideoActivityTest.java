/*
 * Covers the record screens under Robolectric and holds helpers that other tests call. entryIntent
 * routes a capture URL through the workflow launcher, optionally after writing a settings file
 * that lists the scene as a record scene. device adds cameras to the shadow camera service, and
 * openWithPreview fires the surface callbacks that bring up the preview. record taps the button
 * and waits on the recorder's state, and musicAnswers, pickMusic and useMusic drive the music flow
 * against gateway answers. entryIntent and musicAnswers set system properties that last for the
 * JVM, so clearOrange removes both after each test.
 */
package com.taobao.taopai.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.outside.shadow.ShadowCameraManagerDevice;
import com.taobao.idlefish.Boot;
import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.edit.TPEditVideoActivityTest;
import com.taobao.taopai.business.module.seekLine.SeekLineLayout;
import com.taobao.taopai.business.music2.TPSelectMusicActivity;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.fragment.SocialRecordVideoActivity_Module;
import com.taobao.taopai.business.record.fragment.SocialRecordVideoFragment;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.workflow.WorkflowLauncherActivity;
import com.taobao.taopai.clip.TPVideoBean;
import com.taobao.tixel.dom.v1.AudioTrack;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class TPRecordVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both properties are process-wide; clearing them keeps a record-scene setting or an answer
     * folder from reaching the next case.
     */
    @After
    public void clearOrange() {
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
    }

    /** The intent the entry starts for the scene, a record scene when the settings say so. */
    static Intent entryIntent(String scene, boolean recordScene) throws Exception {
        // The settings file is written only when recordScene is true; otherwise no settings
        // property is set here, and the launcher runs without the record-scene list.
        if (recordScene) {
            File file = File.createTempFile("orange", ".json");
            file.deleteOnExit();
            try (FileWriter writer = new FileWriter(file)) {
                // recordScenes holds a JSON array inside a string, hence the escaped quotes: for
                // tbonion the file reads {"taopai": {"recordScenes": "[\"tbonion\"]"}}.
                writer.write("{\"taopai\": {\"recordScenes\": \"[\\\"" + scene + "\\\"]\"}}");
            }
            System.setProperty(OrangeConfig.SETTINGS_PROPERTY, file.getAbsolutePath());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.m.taobao.com/taopai/capture.html?biz_scene=" + scene));
        // The launcher picks the next page from the URL and the settings; the intent it started
        // for a result is what the test opens.
        WorkflowLauncherActivity launcher = Robolectric.buildActivity(WorkflowLauncherActivity.class, intent).setup().get();
        // If the launcher started nothing, getNextStartedActivityForResult returns null and
        // reading intent throws NullPointerException.
        return shadowOf(launcher).getNextStartedActivityForResult().intent;
    }

    /**
     * Sends a down and an up at the same instant at (1,1), for views that react to touch events,
     * which performClick does not dispatch.
     */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A phone's cameras (facing 1 the back one, 0 the front one); its codecs are the codec list stand-in's. */
    public static void device(int... facings) {
        // Each facing becomes a camera whose id is that number as a string, so device(0, 1) adds
        // cameras "0" and "1".
        Context app = RuntimeEnvironment.getApplication();
        for (int facing : facings) {
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(Integer.toString(facing), ShadowCameraManagerDevice.characteristics(facing));
        }
    }

    /** Opens the record screen; the window's surface comes up, and the camera's preview is configured. */
    static TPRecordVideoActivity openWithPreview(Intent intent) {
        TPRecordVideoActivity activity = Robolectric.buildActivity(TPRecordVideoActivity.class, intent).setup().get();
        SurfaceView view = activity.findViewById(R.id.camera_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that changes the holder's list does not disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            // Reports the surface as 720x1280 in RGBA_8888.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        }
        // The idle lets the camera open and configure the preview before the mask is checked.
        Boot.idle(500);
        // onConfigure shows the mask over the preview
        assertEquals(View.VISIBLE, activity.findViewById(R.id.taopai_record_video_mask_view).getVisibility());
        return activity;
    }

    /** Taps the record button, lets the recorder run for about the given time, taps again. */
    static void record(TPRecordVideoActivity activity, long millis) {
        View button = activity.findViewById(R.id.btn_record);
        tap(button);
        // Recording starts asynchronously, so the segment is timed only from the moment the
        // recorder reports it is running.
        Boot.idleUntil(() -> activity.modelRecorder.isRecording());
        assertTrue(activity.modelRecorder.isRecording());
        // The segment length is idle time; 2500 gives a kept clip, while 300 falls under the least
        // length and is dropped.
        Boot.idle(millis);
        tap(button);
        // Returns only when the recorder is idle again, so the clip list is complete for the
        // caller's asserts.
        Boot.idleUntil(() -> activity.modelRecorder.isIdle());
    }

    /** The gateway's music: one track, 歌, whose file is 30 s of sound in the muxer stand-in's layout. */
    static void musicAnswers(TemporaryFolder folder) throws Exception {
        // Mono AAC at 44100 Hz for the song file.
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        aac.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x08}));
        // 30000 ms of 64-byte zero samples, matching the 30000 duration in the list answer.
        File song = new File(TPEditVideoActivityTest.mux(folder, "song.m4a", 30000, aac, ms -> new byte[64]));
        // Each answer file is named after its API with a .json suffix.
        Files.write(folder.newFile("mtop.taopai.music.category.list.json").toPath(), "{\"result\":[{\"tag\":7,\"name\":\"流行\"}]}".getBytes(StandardCharsets.UTF_8));
        Files.write(folder.newFile("mtop.taopai.music.list.json").toPath(), ("{\"currentPage\":1,\"totalPage\":1,\"module\":"
                + "[{\"musicId\":\"m1\",\"type\":1,\"name\":\"歌\",\"duration\":30000}]}").getBytes(StandardCharsets.UTF_8));
        // The url answer points at the muxed song's file URI.
        Files.write(folder.newFile("mtop.taopai.music.url.json").toPath(), ("{\"url\":\"" + song.toURI() + "\"}").getBytes(StandardCharsets.UTF_8));
        // The folder root holds the three answers as well as the song.
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, folder.getRoot().getPath());
    }

    /** On the music page the caller started, the first track is played and used (使用): the music handed back. */
    public static MusicInfo pickMusic(Activity caller) {
        // The caller must already have started the music page for a result; a copy of that intent
        // opens the page.
        Intent toMusic = shadowOf(caller).getNextStartedActivityForResult().intent;
        TPSelectMusicActivity music = Robolectric.buildActivity(TPSelectMusicActivity.class, new Intent(toMusic)).setup().get();
        // The one-second idles let the list load and the first track start before it is chosen.
        Boot.idle(1000);
        RecyclerView list = music.findViewById(R.id.music_viewpager).findViewById(R.id.music_page_recycleview);
        // The first click plays the track, and its choose button is clicked after it has started.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Boot.idle(1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.music_choose_btn).performClick();
        // Passes the music page's result code and intent to the caller as its activity result.
        shadowOf(caller).receiveResult(toMusic, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        Boot.idle(100);
        // Reads the chosen track back out of the music page's result intent.
        return TPSelectMusicActivity.getMusicInfo(shadowOf(music).getResultIntent());
    }

    /**
     * A track is picked for the recorder (pickMusic) and 确定 in its music dialog keeps it: the project's music
     * plays the dialog's range, as loud as it is and over the recording's sound at its own volume.
     */
    static void useMusic(Activity caller, Project project) {
        pickMusic(caller);
        // The dialog opened after the pick holds the range bar whose positions the project must
        // keep.
        SeekLineLayout range = ShadowDialog.getLatestDialog().findViewById(R.id.music_edit_seeklinelayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_dealmusic_confim_textview).performClick();
        Boot.idle(100);
        AudioTrack track = ProjectCompat.getAudioTrack(project);
        assertEquals(range.getLeftProgress(), ProjectCompat.getStartPos(track));
        assertEquals(range.getRightProgress(), ProjectCompat.getEndPos(track));
        assertEquals(range.getScrollPos(), ProjectCompat.getScrollPos(track));
        // Both the music volume and the recording's own sound stay at 1.
        assertEquals(1f, ProjectCompat.getVolume(project), 0f);
        assertEquals(1f, ProjectCompat.getPrimaryAudioVolume(project), 0f);
    }

    @Test
    public void recordsTwoSegmentsDeletesOneAndMovesOn() throws Exception {
        // Adds a front camera (0) and a back camera (1).
        device(0, 1);
        Boot.agreeAndBoot();
        Intent intent = entryIntent("tbonion", true);
        assertEquals(Uri.parse(PageUrlConstants.tpRecordUrl).getPath(), intent.getData().getPath());
        TPRecordVideoActivity activity = openWithPreview(intent);

        record(activity, 2500);
        // a segment shorter than the least length is dropped at once
        record(activity, 300);
        // The 300 ms segment was dropped, so only the first 2500 ms clip is kept.
        assertEquals(1, activity.mClipManager.getClips().size());
        record(activity, 2500);
        record(activity, 2500);
        assertEquals(3, activity.mClipManager.getClips().size());

        // Path of the third clip, the one the delete removes.
        String last = activity.mClipManager.getClips().get(2).videoPath;
        activity.findViewById(R.id.taopai_recorder_video_delete_last_clip_cb).performClick();
        Boot.idle(100);
        // Confirming the dialog removes the last clip from the list and its file from disk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Boot.idle(100);
        assertEquals(2, activity.mClipManager.getClips().size());
        assertFalse(new File(last).exists());

        // The OK button moves on and starts the next page for a result.
        activity.findViewById(R.id.taopai_record_video_ok_img).performClick();
        Boot.idle(100);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        // tbonion is a social scene: its recordings go on to the social preview
        assertEquals(Uri.parse(PageUrlConstants.socialPreviewUrl).getPath(), next.getData().getPath());
        assertNotNull(next.getSerializableExtra("taopai_enter_param"));
        // Each remaining clip's file still holds data after the move.
        for (TPVideoBean clip : activity.mClipManager.getClips()) {
            assertTrue(new File(clip.videoPath).length() > 0);
        }
    }

    @Test
    public void withoutAFrontCameraTheBackOnePreviews() throws Exception {
        device(1);
        Boot.agreeAndBoot();
        TPRecordVideoActivity activity = openWithPreview(entryIntent("tbonion", true));
        // With only one camera the switch button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.taopai_record_video_camera_rotate_img).getVisibility());
    }

    @Test
    public void graphNodeRecordOpensTheNewerRecorder() throws Exception {
        device(0, 1);
        Boot.agreeAndBoot();
        // Without the record-scene setting the launcher's intent resolves to
        // SocialRecordVideoActivity_Module.
        Intent intent = entryIntent("tbonion", false);
        ResolveInfo page = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SocialRecordVideoActivity_Module.class.getName(), page.activityInfo.name);

        SocialRecordVideoActivity_Module activity = Robolectric.buildActivity(SocialRecordVideoActivity_Module.class, intent).setup().get();
        Boot.idle(500);
        // The fragment sits in android.R.id.content of that activity.
        SocialRecordVideoFragment fragment = (SocialRecordVideoFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("tbonion", fragment.mTaopaiParams.bizScene);
        assertNotNull(fragment.getView().findViewById(R.id.camera_view));
        // the customizer's hub module is in place, with its record button
        assertNotNull(activity.findViewById(R.id.taopai_hub_container).findViewById(R.id.btn_record));
    }

    @Test
    public void theNewerRecordersMusicKeepsItsRangeAndVolumes() throws Exception {
        device(0, 1);
        Boot.agreeAndBoot();
        musicAnswers(folder);
        SocialRecordVideoActivity_Module activity = Robolectric.buildActivity(SocialRecordVideoActivity_Module.class,
                entryIntent("idlefish_publish", false)).setup().get();
        Boot.idle(500);
        SocialRecordVideoFragment fragment = (SocialRecordVideoFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        activity.findViewById(R.id.img_add_music).performClick();
        // The fragment's session field is read by reflection to get the project whose music
        // useMusic checks.
        useMusic(activity, ReflectionHelpers.<SessionClient>getField(fragment, "session").getProject());
    }
}
