package com.taobao.taopai.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.outside.shadow.ShadowGLES20Device;
import com.outside.shadow.ShadowStage;
import com.outside.shadow.StageNodes;
import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.TPEditVideoActivity;
import com.taobao.taopai.business.TPMergeVideoActivity;
import com.taobao.taopai.business.TPRecordVideoActivityTest;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.font.TextInputDialogFragment;
import com.taobao.taopai.business.edit.view.TPVideoClipAreaView;
import com.taobao.taopai.business.module.seekLine.SeekLineLayout;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.project.VideoTagInfo;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.PermissionUtil;
import com.taobao.taopai.media.MediaMuxer;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.stage.TextLineElement;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.TextTrack;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class TPEditVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
    }

    /**
     * A 720x1280 clip of the given length, a key frame every 40 ms, as the device's muxer writes it:
     * each frame a grey picture as the codec stand-in codes it (width, height, then one run of
     * 720 * 1280 * 4 bytes of 0x80, each number a varint).
     */
    public static String clip(TemporaryFolder folder, String name, int durationMs, MediaFormat... sound) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67}));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68}));
        byte[] sample = {(byte) 0xd0, 0x05, (byte) 0x80, 0x0a, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0xe1, 0x01};
        return mux(folder, name, durationMs, format, ms -> sample, sound);
    }

    /**
     * A key frame every 40 ms, the sample at each time given by the function, as the muxer stand-in keeps it;
     * with a sound format given, a sound track too: 64 zero bytes for each AAC frame (1024 samples at 44.1 kHz).
     */
    public static String mux(TemporaryFolder folder, String name, int durationMs, MediaFormat format, LongFunction<byte[]> samples,
                             MediaFormat... sound) throws Exception {
        File file = folder.newFile(name);
        try (MediaMuxer muxer = new MediaMuxer(file.getPath(), Trackers.TRACKER, 0)) {
            int track = muxer.addTrack(format);
            int audio = sound.length > 0 ? muxer.addTrack(sound[0]) : -1;
            muxer.start();
            for (long ms = 0, us = 0; ms < durationMs; ms += 40) {
                byte[] sample = samples.apply(ms);
                ByteBuffer bytes = ByteBuffer.allocateDirect(sample.length).put(sample);
                muxer.writeSample(track, bytes, 0, sample.length, ms * 1000, ms * 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                for (; audio >= 0 && us < (ms + 40) * 1000; us += 1024 * 1000000L / 44100) {
                    muxer.writeSample(audio, ByteBuffer.allocateDirect(64), 0, 64, us, us, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                }
            }
            muxer.stop();
        }
        return file.getPath();
    }

    private void answer(String api, String json) throws Exception {
        Files.write(new File(folder.getRoot(), api + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The page's intent as the router builds it: the page URL, the params and the session's project of two clips, with the sound given. */
    static Intent pageIntent(TemporaryFolder folder, String url, MediaFormat... sound) throws Exception {
        Boot.agreeAndBoot();
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        SessionBootstrap bootstrap = Sessions.createBootstrap(caller, null);
        SessionClient session = bootstrap.createSessionClient();
        Project project = bootstrap.createProject();
        session.setProject(project);
        ProjectCompat.setResolution(project, 720, 1280);
        ProjectCompat.addVideoTrack(project, clip(folder, "a.mp4", 1500, sound), 0f);
        ProjectCompat.addVideoTrack(project, clip(folder, "b.mp4", 2000, sound), 1.5f);
        project.getDocument().setDuration(3.5f);

        Uri uri = Uri.parse(url);
        Bundle bundle = new Bundle();
        session.fillSessionData(bundle);
        bundle.putSerializable("taopai_enter_param", TaopaiParams.from(uri));
        return new Intent(Intent.ACTION_VIEW, uri).putExtras(bundle);
    }

    /** The colour of the filter package's look-up table. */
    static final int TABLE = 0xff336699;

    /** The gateway's filter list: one filter, whose package holds its look-up table. */
    public static void filterAnswers(TemporaryFolder folder) throws Exception {
        File zip = folder.newFile("filter.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{\"title\":\"清新\",\"table\":\"lut.png\"}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("lut.png"));
            Bitmap table = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            table.eraseColor(TABLE);
            table.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(folder.newFile("mtop.taopai.material.page.json").toPath(),
                "{\"items\":[{\"tid\":\"101\",\"name\":\"清新\",\"coverUrl\":\"http://localhost/1.png\"}]}".getBytes(StandardCharsets.UTF_8));
        Files.write(folder.newFile("mtop.taopai.material.detail.json").toPath(),
                ("{\"downloadUrl\":\"" + zip.toURI() + "\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, folder.getRoot().getPath());
    }

    @Test
    public void anEmptyElementsListWithoutAVideoClosesThePage() throws Exception {
        Boot.agreeAndBoot();
        Uri uri = Uri.parse(PageUrlConstants.videoEditUrl + "?biz_scene=qnItem&elements=[]");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).putExtra("taopai_enter_param", TaopaiParams.from(uri));
        // no video and no element to read one from: the page reports its params wrong and closes
        TPEditVideoActivity activity = Robolectric.buildActivity(TPEditVideoActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterTextAndAnEffectAppliedInTheEditorReachTheExport() throws Exception {
        filterAnswers(folder);

        Intent intent = pageIntent(folder, PageUrlConstants.videoEditUrl + "?biz_scene=qnItem&to_edit_type=filter");
        TPEditVideoActivity activity = open(intent);
        Project project = activity.getProject();
        assertEquals(2, ProjectCompat.getVideoTrackCount(project));
        assertTrue(activity.get().getTimeline().isPlaying());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("滤镜", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        RecyclerView filters = activity.findViewById(R.id.tp_edit_video_filter);
        // the server's filter is listed, and its package is downloaded
        Boot.idleUntil(() -> filters.getChildCount() == 2 && !FilterManager.getFilterPref(activity, "tp_101").isEmpty());
        filters.getChildAt(1).findViewById(R.id.filter_imageview).performClick();
        Boot.idle(100);
        assertNotNull(ProjectCompat.getFilterTrack(project));
        assertEquals("清新", ProjectCompat.getFilterName(project));

        pager.setCurrentItem(2); // 特效: the list shows the undo button and the effects
        Boot.idle(100);
        RecyclerView effects = activity.findViewById(R.id.rv_effect_list);
        assertEquals(effects.getAdapter().getItemCount(), effects.getChildCount());
        // an effect held while the preview plays covers the time it was held, from the playhead on
        float from = activity.get().getTimeline().getPositionSeconds();
        touch(effects.getChildAt(1), MotionEvent.ACTION_DOWN, 0);
        Boot.idle(500);
        touch(effects.getChildAt(1), MotionEvent.ACTION_UP, 0);
        EffectTrack held = (EffectTrack) ProjectCompat.getEffectTrackGroup(project).getFirstChild();
        assertEquals(from, held.getInPoint(), 0);
        assertTrue(held.getOutPoint() > from);

        pager.setCurrentItem(4); // 字幕: the frame strip touched pauses the preview, and drawn right moves it to the start
        Boot.idle(100);
        View strip = activity.findViewById(R.id.tp_edit_font_seekbar);
        Boot.idleUntil(() -> ReflectionHelpers.<TPVideoClipAreaView>getField(strip, "clipAreaView").isKeyFrameFilled());
        touch(strip, MotionEvent.ACTION_DOWN, 0);
        touch(strip, MotionEvent.ACTION_MOVE, strip.getWidth());
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth());
        Boot.idle(100);
        assertEquals(0, activity.get().getTimeline().getPositionMillis());
        activity.findViewById(R.id.tev_edit_font).performClick();
        Boot.idle(100);
        TextInputDialogFragment input = (TextInputDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("text-input");
        View dialog = input.getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_font_input)).setText("你好");
        dialog.findViewById(R.id.tv_font_input_confirm).performClick();
        Boot.idle(100);
        TextTrack text = (TextTrack) ProjectCompat.getTrackGroup(project).getFirstChild();
        assertEquals("你好", text.getText());

        activity.findViewById(R.id.img_goto_next).performClick();
        // the edited project goes on to the export
        Intent next = shadowOf(activity).getNextStartedActivity();
        SessionClient preview = Sessions.createBootstrap(activity, null).createSessionClient();
        preview.initialize(next);
        assertEquals("清新", ProjectCompat.getFilterName(preview.getProject()));
        EffectTrack exported = (EffectTrack) ProjectCompat.getEffectTrackGroup(preview.getProject()).getFirstChild();
        assertEquals(held.getEffect(), exported.getEffect());
        assertEquals(from, exported.getInPoint(), 0);
        assertEquals(held.getOutPoint(), exported.getOutPoint(), 0);
        TextTrack saved = (TextTrack) ProjectCompat.getTrackGroup(preview.getProject()).getFirstChild();
        assertEquals("你好", saved.getText());
        // the text, not dragged, starts at the playhead inside the clip, and sits inside the picture
        assertEquals(activity.get().getTimeline().getPositionMillis(), ProjectCompat.getStartTime(saved));
        assertTrue(ProjectCompat.getEndTime(saved) <= ProjectCompat.getDuration(project) * 1000);
        assertTrue(0 <= saved.getLeftValue() && saved.getLeftValue() < saved.getRightValue() && saved.getRightValue() <= 1);
        assertTrue(0 <= saved.getTopValue() && saved.getTopValue() < saved.getBottomValue() && saved.getBottomValue() <= 1);
        // whose stage draws the text, and whose colour filter draws with the package's table
        List<StageNodes.Node> drawn = new ArrayList<>();
        List<Bitmap> textures = new ArrayList<>();
        export(activity, next, drawn, textures);
        assertTrue(drawn.stream().anyMatch(node -> node.peer instanceof TextLineElement && node.get("bitmap") != null));
        assertTrue(textures.stream().anyMatch(image -> image.getPixel(0, 0) == TABLE));
    }

    @Test
    public void aSwatchPickedAfterTheLastColoursTheText() throws Exception {
        TPEditVideoActivity activity = open(pageIntent(folder, PageUrlConstants.videoEditUrl + "?biz_scene=qnItem&to_edit_type=filter"));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(4); // 字幕
        Boot.idle(100);
        activity.findViewById(R.id.tev_edit_font).performClick();
        Boot.idle(100);
        TextInputDialogFragment input = (TextInputDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("text-input");
        View dialog = input.getDialog().getWindow().getDecorView();
        ViewGroup swatches = dialog.findViewById(R.id.color_picker);
        View last = ((ViewGroup) swatches.getChildAt(swatches.getChildCount() - 1)).getChildAt(1);
        View black = ((ViewGroup) swatches.getChildAt(1)).getChildAt(1);
        // the last swatch, then the second (black): only the second stays marked, and the text takes its colour
        last.performClick();
        black.performClick();
        assertFalse(last.isSelected());
        assertTrue(black.isSelected());
        ((EditText) dialog.findViewById(R.id.et_font_input)).setText("你好");
        dialog.findViewById(R.id.tv_font_input_confirm).performClick();
        Boot.idle(100);
        TextTrack text = (TextTrack) ProjectCompat.getTrackGroup(activity.getProject()).getFirstChild();
        assertEquals(Color.BLACK, text.getTextColor());
    }

    @Test
    public void theTagIndicatorFollowsThePlayheadInThePreview() throws Exception {
        Intent intent = pageIntent(folder, PageUrlConstants.videoEditUrl + "?biz_scene=qnItem");
        ((TaopaiParams) intent.getSerializableExtra("taopai_enter_param")).editorMode = "preview";
        SessionClient session = Sessions.createBootstrap(Robolectric.buildActivity(Activity.class).get(), null).createSessionClient();
        session.initialize(intent);
        // the two clips with a tag each, as a template's preview lays them
        Project project = session.getProject();
        ProjectCompat.setUpVideoPreview(project, new String[0], 720, 1280, new ArrayList<>(JSON.parseArray(
                "[{\"tag\":\"一\",\"startTime\":0,\"endTime\":1500},{\"tag\":\"二\",\"startTime\":1500,\"endTime\":3500}]", VideoTagInfo.class)), null);
        ProjectCompat.addVideoTrack(project, new File(folder.getRoot(), "a.mp4").getPath(), 0f);
        ProjectCompat.addVideoTrack(project, new File(folder.getRoot(), "b.mp4").getPath(), 1.5f);
        session.fillSessionData(intent);
        TPEditVideoActivity activity = open(intent);
        View indicator = activity.findViewById(R.id.tag_indicator_container);
        // the second tag touched, then the preview played on from 0.5 s: the indicator is back on the first tag
        float second = 90 * activity.getResources().getDisplayMetrics().density;
        touch(indicator, MotionEvent.ACTION_DOWN, second);
        touch(indicator, MotionEvent.ACTION_UP, second);
        assertEquals(1, (int) ReflectionHelpers.getField(indicator, "currentIndex"));
        activity.get().getTimeline().seekToMillis(500);
        Boot.idle(100);
        assertEquals(0, (int) ReflectionHelpers.getField(indicator, "currentIndex"));
    }

    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 1, 0));
    }

    /**
     * The merge page the editor opened, run to its end, the editor paused and stopped under it: the file
     * exported, and the nodes of the exporter's stage and the images the GL textures hold while it runs.
     */
    static String export(Activity editor, Intent toMerge, List<StageNodes.Node> drawn, List<Bitmap> textures) {
        assertEquals(Uri.parse(PageUrlConstants.mergeVideoUrl).getPath(), toMerge.getData().getPath());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(editor);
        ShadowStage.State editorStage = ShadowStage.latest();
        TPMergeVideoActivity merge = Robolectric.buildActivity(TPMergeVideoActivity.class, new Intent(toMerge)).setup().get();
        // the nodes of the exporter's own stage, while it runs, until the page hands the file on
        Boot.idleUntil(() -> {
            if (ShadowStage.latest() != editorStage) {
                drawn.addAll(ShadowStage.latest().nodes());
                textures.addAll(ShadowGLES20Device.images());
            }
            return ReflectionHelpers.<Boolean>getField(merge, "mMergeComplete");
        });
        return ((TaopaiParams) ReflectionHelpers.getField(merge, "mTaopaiParams")).videoPath;
    }

    /**
     * Opens the page as the router does after the recorder, which asked for the media permissions,
     * and gives the preview its window surface, as the window does: the preview plays.
     */
    public static TPEditVideoActivity open(Intent intent) {
        // frames come with the clock: the playing preview's playhead animation restarts on every loop
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.PERMISSION_VIDEO);
        TPEditVideoActivity activity = Robolectric.buildActivity(TPEditVideoActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.<SurfaceView>findViewById(R.id.video_surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        }
        Boot.idle(100);
        return activity;
    }

    /** The line's range is dragged by its start thumb a third of the way in. */
    private static void dragStart(SeekLineLayout line) {
        View bar = ReflectionHelpers.getField(line, "mRangeSeekBar");
        float thumb = 12 * line.getResources().getDisplayMetrics().density;
        float x = thumb + (bar.getWidth() - 2 * thumb) / 3;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
        Boot.idle(100);
    }

    @Test
    public void theOriginalSoundSliderSetsTheClipsVolumeNotTheSpeed() throws Exception {
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        aac.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x08}));
        TPEditVideoActivity activity = open(pageIntent(folder, PageUrlConstants.videoEditUrl + "?biz_scene=qnItem&to_edit_type=music", aac));
        Project project = activity.getProject();
        SeekBar original = activity.findViewById(R.id.seek_original_sound);
        // 原声 starts at the clips' full volume; set to 50 it halves their volume and leaves the speed at 1
        assertEquals(100, original.getProgress());
        original.setProgress(50);
        Boot.idle(100);
        assertEquals(0.5f, ProjectCompat.getPrimaryAudioVolume(project), 0f);
        assertEquals(1f, ProjectCompat.getSpeed(project), 0f);
    }

    @Test
    public void musicFromTheGatewayAndACutReachTheProject() throws Exception {
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        aac.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x08}));
        File track = new File(mux(folder, "song.m4a", 30000, aac, ms -> new byte[64]));
        answer("mtop.taopai.music.category.list@1.0", "{\"data\":{\"result\":[{\"tag\":7,\"name\":\"流行\"}]}}");
        answer("mtop.taopai.music.list@1.0", "{\"data\":{\"currentPage\":1,\"totalPage\":1,\"module\":[{\"musicId\":\"m1\",\"type\":1,\"name\":\"歌\",\"duration\":30000}]}}");
        answer("mtop.taopai.music.url@1.0", "{\"data\":{\"url\":\"" + track.toURI() + "\"}}");
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, folder.getRoot().getPath());
        TPEditVideoActivity activity = open(pageIntent(folder, PageUrlConstants.videoEditUrl + "?biz_scene=qnItem&to_edit_type=music", aac));
        Project project = activity.getProject();

        activity.findViewById(R.id.tv_add_music).performClick();
        TPRecordVideoActivityTest.pickMusic(activity);
        // 删除音乐: the music is gone and the tab offers 添加音乐 again
        activity.findViewById(R.id.tv_music_delete).performClick();
        assertNull(ProjectCompat.getAudioTrack(project));
        assertTrue(activity.findViewById(R.id.tv_add_music).isShown());
        activity.findViewById(R.id.tv_add_music).performClick();
        String picked = TPRecordVideoActivityTest.pickMusic(activity).filePath;
        assertEquals(picked, ProjectCompat.getAudioTrack(project).getPath());
        // with music the tab shows 更换音乐 and the music's range; its start dragged a third of the way in, the
        // range stays in seconds of the track, the scroll kept, the volume untouched
        assertTrue(activity.findViewById(R.id.tv_music_change).isShown());
        SeekLineLayout range = activity.findViewById(R.id.edit_music_seeklinelayout);
        dragStart(range);
        AudioTrack music = ProjectCompat.getAudioTrack(project);
        assertTrue(0 < ProjectCompat.getStartPos(music) && ProjectCompat.getStartPos(music) < ProjectCompat.getEndPos(music));
        assertTrue(ProjectCompat.getEndPos(music) <= 30000);
        assertEquals(range.getScrollPos(), ProjectCompat.getScrollPos(music));
        assertEquals(1f, ProjectCompat.getVolume(project), 0f);

        // 剪辑: the cut line's start is dragged a third of the way in; the clips keep what it selects
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("剪辑".contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
            }
        }
        Boot.idle(100);
        SeekLineLayout cut = activity.findViewById(R.id.edit_cut_seeklinelayout);
        dragStart(cut);
        assertTrue(ProjectCompat.hasCut(project));
        // the music's range is drawn again for the new length from what the project holds
        assertEquals(ProjectCompat.getStartPos(music), ReflectionHelpers.<Long>getField(range, "surceStartMs").intValue());
        assertEquals(ProjectCompat.getEndPos(music), ReflectionHelpers.<Long>getField(range, "sorceEndMs").intValue());
        assertEquals((cut.getRightProgress() - cut.getLeftProgress()) / 1000f, ProjectCompat.getDuration(project), 0.01f);

        activity.findViewById(R.id.img_goto_next).performClick();
        // the music and the cut go on with the project to the next page
        SessionClient next = Sessions.createBootstrap(activity, null).createSessionClient();
        Intent toNext = shadowOf(activity).getNextStartedActivity();
        next.initialize(toNext);
        assertEquals(picked, ProjectCompat.getAudioTrack(next.getProject()).getPath());
        assertEquals(ProjectCompat.getDuration(project), ProjectCompat.getDuration(next.getProject()), 0.01f);
        // the export has the cut's length: the rest of the first clip, from where the cut begins, then
        // the second; and the clips' sound mixed with the music, over that length with rising times
        String video = export(activity, toNext, new ArrayList<>(), new ArrayList<>());
        MediaExtractor sound = new MediaExtractor();
        sound.setDataSource(video);
        assertEquals(ProjectCompat.getDuration(project), sound.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION) / 1e6f, 0.05f);
        sound.selectTrack(1);
        long last = -1;
        do {
            assertTrue(sound.getSampleTime() > last);
            last = sound.getSampleTime();
        } while (sound.advance());
        assertEquals(ProjectCompat.getDuration(project), last / 1e6f, 0.05f);
    }
}
