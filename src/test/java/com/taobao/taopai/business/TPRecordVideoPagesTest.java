/*
 * Robolectric tests that drive the recorder page through whole user flows: picking a filter, a
 * self-timer recording and the hand-off to the editor; deleting a clip on the preview page; the
 * record-tag mode with a linked music track ending at the publish page; and adding music. Each
 * flow starts the same way: the device is set up, the app boots, and the entry intent opens the
 * recorder. Tests feed canned answers and settings through two system properties. These properties
 * are JVM-wide, so the @After method clears them. Pages started for a result are opened by
 * retargeting the started intent to the page class, and results are handed back by hand.
 */
package com.taobao.taopai.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taobao.idlefish.Boot;
import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.edit.TPEditVideoActivityTest;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class TPRecordVideoPagesTest {

    /**
     * A fresh directory per test, deleted by JUnit afterwards; it holds the canned gateway answers
     * and the muxed media file that tests point the app at.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearSettings() {
        // Both properties are global to the JVM, so a value left here would feed one test's
        // settings or answers into the next test.
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
    }

    /** The recorder the entry starts for qnItem, a record scene by the remote settings. */
    static TPRecordVideoActivity openRecorder() throws Exception {
        // Runs before boot and before the entry intent is opened, the same order the tag test
        // follows by hand when it needs a custom intent.
        TPRecordVideoActivityTest.device(0, 1);
        Boot.agreeAndBoot();
        return TPRecordVideoActivityTest.openWithPreview(TPRecordVideoActivityTest.entryIntent("qnItem", true));
    }

    @Test
    public void picksAFilterCountsDownRecordsAndGoesOnToTheEditor() throws Exception {
        // Must run before openRecorder, so whatever it prepares in the folder is in place when the
        // recorder loads its filters.
        TPEditVideoActivityTest.filterAnswers(folder);
        TPRecordVideoActivity activity = openRecorder();

        activity.findViewById(R.id.taopai_recorder_filter_text).performClick();
        View pane = activity.findViewById(R.id.pane_filter);
        assertEquals(View.VISIBLE, pane.getVisibility());
        // Gives the filter list time to bind its rows; without it getChildAt could return null.
        Boot.idle(100);
        RecyclerView filters = pane.findViewById(R.id.taopai_record_filter_pop_list);
        filters.getChildAt(1).findViewById(R.id.filter_imageview).performClick();
        Boot.idle(100);
        // The filter's position in the list (1) must match the index stored in the project; the
        // session is private, so it is read by reflection.
        assertEquals(1, ProjectCompat.getFilterIndex(((SessionClient) ReflectionHelpers.getField(activity, "session")).getProject()));

        activity.findViewById(R.id.radioButton_open_self_timer).performClick();
        // With the self-timer on, the first tap starts a countdown, not the recording; the
        // countdown starts at "3".
        TPRecordVideoActivityTest.tap(activity.findViewById(R.id.btn_record));
        TextView countdown = activity.findViewById(R.id.taopai_record_self_timer_countdown_text);
        assertTrue(countdown.isShown());
        assertEquals("3", countdown.getText().toString());
        // The recording only begins once the countdown ends, so the test waits for that instead of
        // for a fixed time.
        Boot.idleUntil(() -> activity.modelRecorder.isRecording());
        // 2500 ms of recording, then a second tap stops it; idleUntil waits for the recorder to
        // finish, so exactly one clip exists.
        Boot.idle(2500);
        TPRecordVideoActivityTest.tap(activity.findViewById(R.id.btn_record));
        Boot.idleUntil(() -> activity.modelRecorder.isIdle());
        assertEquals(1, activity.mClipManager.getClips().size());

        activity.findViewById(R.id.taopai_record_video_ok_img).performClick();
        Boot.idle(100);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the paths are compared, because the started URL carries query parameters that the
        // constant does not.
        assertEquals(Uri.parse(PageUrlConstants.videoEditUrl).getPath(), next.getData().getPath());
        // The started intent names a URL, not a class, so a copy is pointed at the editor class
        // before Robolectric builds it.
        TPEditVideoActivity editor = TPEditVideoActivityTest.open(new Intent(next).setClass(activity, TPEditVideoActivity.class));
        // The editor's project must last as long as the single clip, within 1 ms.
        assertEquals(activity.mClipManager.getClips().get(0).getDurationSeconds(), ProjectCompat.getDuration(editor.getProject()), 0.001f);
    }

    @Test
    public void previewDeletesAClipAndTheRecorderKeepsTheRest() throws Exception {
        TPRecordVideoActivity activity = openRecorder();
        TPRecordVideoActivityTest.record(activity, 2500);
        TPRecordVideoActivityTest.record(activity, 2500);
        // The second clip's path is kept to prove that the clip which survives the deletion is
        // this one.
        String second = activity.mClipManager.getClips().get(1).videoPath;

        activity.findViewById(R.id.taopai_recorder_preview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        LivePreviewActivity preview = Robolectric.buildActivity(LivePreviewActivity.class,
                new Intent(intent).setClass(activity, LivePreviewActivity.class)).setup().get();
        Boot.idle(100);
        RecyclerView thumbs = preview.findViewById(R.id.taopai_thumb_list);
        assertEquals(2, thumbs.getChildCount());
        thumbs.getChildAt(0).performClick();
        Boot.idle(100);
        // Tapping the first thumbnail activates that thumbnail alone; this activated item is what
        // the remove button then deletes.
        assertTrue(thumbs.getChildAt(0).isActivated());
        assertFalse(thumbs.getChildAt(1).isActivated());
        // 删除 (the recorder opens the page with it hidden: HIDE_DELETE_BUTTON) drops the touched clip
        preview.findViewById(R.id.btn_remove_item).performClick();
        preview.findViewById(R.id.btn_exit).performClick(); // 完成
        assertTrue(preview.isFinishing());
        // Delivers the preview's result code and intent to the recorder the way the system would;
        // the recorder drops the removed clip only on this result.
        shadowOf(activity).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(1, activity.mClipManager.getClips().size());
        assertEquals(second, activity.mClipManager.getClips().get(0).videoPath);
    }

    @Test
    public void showsThePickedRecordTagAndSavesTheRecordingAsMaterial() throws Exception {
        // The file name is the API name the local gateway answers for; the two tags are "food" and
        // "wear", with "美食" and "穿搭" as their descriptions.
        Files.write(folder.newFile("mtop.taopai.record.tag.list.json").toPath(),
                "{\"result\":[{\"tag\":\"food\",\"desc\":\"美食\"},{\"tag\":\"wear\",\"desc\":\"穿搭\"}]}".getBytes(StandardCharsets.UTF_8));
        // Must be set before boot and before the page opens, so the tag request is answered from
        // this folder.
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, folder.getRoot().getPath());
        TPRecordVideoActivityTest.device(0, 1);
        Boot.agreeAndBoot();
        Intent intent = TPRecordVideoActivityTest.entryIntent("qnMaterial", true);
        // tag mode records only with music: the link's track
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        // The AAC track needs codec-specific data in csd-0 before the muxer can write it.
        aac.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x08}));
        // A 5000-long track whose samples are all 64 zero bytes; only its presence and length
        // matter to the recorder.
        String song = TPEditVideoActivityTest.mux(folder, "song.m4a", 5000, aac, ms -> new byte[64]);
        // record_tag_on=1 turns on tag mode, and music_url points at the local file as a file:
        // URI.
        intent.setData(intent.getData().buildUpon().appendQueryParameter("record_tag_on", "1")
                .appendQueryParameter("music_id", "m1").appendQueryParameter("music_url", Uri.fromFile(new File(song)).toString()).build());
        TPRecordVideoActivity activity = TPRecordVideoActivityTest.openWithPreview(intent);
        RecyclerView tags = activity.findViewById(R.id.rv_record_tag);
        // The tags load asynchronously, so the test waits until both rows are bound.
        Boot.idleUntil(() -> tags.getChildCount() == 2);

        tags.getChildAt(1).findViewById(R.id.tv_tag).performClick();
        Boot.idle(1000);
        TextView label = activity.findViewById(R.id.taopai_recorder_video_recorder_controller).findViewById(R.id.tv_tag);
        assertTrue(label.isShown());
        // Picking the second tag shows its description, not its key, on the controller's label.
        assertEquals("穿搭", label.getText().toString());
        TextView first = tags.getChildAt(0).findViewById(R.id.tv_tag), second = tags.getChildAt(1).findViewById(R.id.tv_tag);
        assertTrue(second.isActivated() && !first.isActivated());
        // The picked tag is marked by its activated state and by a text colour different from the
        // other tags.
        assertNotEquals(first.getCurrentTextColor(), second.getCurrentTextColor());

        // 拍摄, 完成: the publish page hides its form and shows 存为素材, which goes on to the merge
        TPRecordVideoActivityTest.record(activity, 2500);
        activity.findViewById(R.id.taopai_record_video_ok_img).performClick();
        // The publish page is started asynchronously after the merge step, so the test polls for
        // it instead of idling a fixed time.
        Boot.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShareMainNewActivity publish = Robolectric.buildActivity(ShareMainNewActivity.class,
                new Intent(shadowOf(activity).getNextStartedActivityForResult().intent).setClass(activity, ShareMainNewActivity.class)).setup().get();
        View save = publish.findViewById(R.id.btn_share_material_save);
        assertTrue(save.isShown());
        save.performClick();
        Intent toMerge = shadowOf(publish).getNextStartedActivityForResult().intent;
        // Save-as-material starts the merge page; again only the path of the URL is compared.
        assertEquals(Uri.parse(PageUrlConstants.mergeVideoUrl).getPath(), toMerge.getData().getPath());
    }

    @Test
    public void musicUsedHereKeepsItsRangeAndVolume() throws Exception {
        // Must run before the recorder opens, so the music list is answered from the folder.
        TPRecordVideoActivityTest.musicAnswers(folder);
        TPRecordVideoActivity activity = openRecorder();
        activity.findViewById(R.id.img_add_music).performClick();
        Boot.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_addmusic_textview).performClick();
        // useMusic carries on from the opened music page and checks the music's range and volume
        // against the live project, read through the private session field.
        TPRecordVideoActivityTest.useMusic(activity, ((SessionClient) ReflectionHelpers.getField(activity, "session")).getProject());
    }
}
