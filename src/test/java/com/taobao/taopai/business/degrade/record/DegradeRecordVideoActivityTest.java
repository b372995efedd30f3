/*
 * Drives the degraded capture flow end to end: entry page, record page, edit page and back. A
 * remote setting turns on taopai_degrade for every business scene, so the entry starts the
 * degraded recorder. Each page the flow starts for a result is opened by open() and handed back
 * with back(), innermost first, so each result travels up to the entry. One test records a video
 * and checks the file's duration and frames; the other takes a photo and checks the JPEG's size
 * against the camera preview.
 */
package com.taobao.taopai.business.degrade.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.taobao.idlefish.Boot;
import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.degrade.edit.DegradeImageEditActivity;
import com.taobao.taopai.business.degrade.edit.DegradeVideoEditActivity;
import com.taobao.taopai.business.workflow.WorkflowLauncherActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DegradeRecordVideoActivityTest {

    @After
    public void clearOrange() {
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
    }

    /** The entry, degraded by the remote settings, with the page it starts for the link's query. */
    private static WorkflowLauncherActivity launch(String query) throws Exception {
        Boot.agreeAndBoot();
        // Granted up front so the degraded recorder can open the camera and the microphone, and
        // write its output, without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = File.createTempFile("orange", ".json");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            // The setting's value is itself a JSON string holding a list, so quotes are escaped
            // twice: once for the inner JSON and once for the Java literal.
            writer.write("{\"taopai\": {\"interceptLaunchData\": \"[{\\\"bizScene\\\": \\\"all\\\", \\\"values\\\": "
                    + "[{\\\"key\\\": \\\"taopai_degrade\\\", \\\"value\\\": \\\"1\\\"}]}]\"}}");
        }
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, file.getAbsolutePath());
        // The extra query is appended to an entry link that already has a query, so callers pass
        // it starting with "&".
        Intent entry = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.m.taobao.com/taopai/capture.html?biz_scene=idlefish_publish" + query));
        return Robolectric.buildActivity(WorkflowLauncherActivity.class, entry).setup().get();
    }

    /** The page the caller started for a result, opened as the system opens it. */
    private static <T extends Activity> T open(Activity caller, Class<T> page, Intent[] started) {
        // The started intent is stored in the caller's array because back() needs this same intent
        // to deliver the result.
        started[0] = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Resolves the intent through the package manager, as the system would, and checks that it
        // lands on the expected page class.
        assertEquals(page.getName(), caller.getPackageManager().resolveActivity(started[0], 0).activityInfo.name);
        T activity = Robolectric.buildActivity(page, new Intent(started[0])).setup().get();
        Boot.idle(200);
        return activity;
    }

    /** Hands a finished page's result to the page that started it. */
    private static void back(Activity caller, Intent started, Activity page) {
        // Must only be called after the page has set its result and finished; otherwise there is
        // no result to deliver.
        assertTrue(page.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Boot.idle(100);
    }

    @Test
    public void recordedVideoComesBackThroughTheEntry() throws Exception {
        WorkflowLauncherActivity launcher = launch("");
        Intent[] toRecord = new Intent[1];
        DegradeRecordVideoActivity record = open(launcher, DegradeRecordVideoActivity.class, toRecord);
        record.findViewById(R.id.btn_record).performClick();
        // two seconds on the recorder's clock; the button takes a second tap a second later by the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Boot.idle(1000);
        record.findViewById(R.id.btn_record).performClick();
        Intent[] toEdit = new Intent[1];
        DegradeVideoEditActivity edit = open(record, DegradeVideoEditActivity.class, toEdit);
        edit.findViewById(R.id.ensure).performClick();
        Boot.idle(200);

        back(record, toEdit[0], edit);
        // Results go back innermost first: the editor to the recorder, then the recorder to the
        // entry.
        back(launcher, toRecord[0], record);
        assertTrue(launcher.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
        // two seconds of the camera's frames
        String url = shadowOf(launcher).getResultIntent().getStringExtra("videoURL");
        assertTrue(new File(url).length() > 0);
        MediaMetadataRetriever video = new MediaMetadataRetriever();
        video.setDataSource(url);
        assertTrue(Long.parseLong(video.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) >= 2000);
        assertNotNull(video.getFrameAtTime());
    }

    @Test
    public void pictureComesBackThroughTheEntry() throws Exception {
        WorkflowLauncherActivity launcher = launch("&media_type=photo");
        Intent[] toRecord = new Intent[1];
        DegradeRecordVideoActivity record = open(launcher, DegradeRecordVideoActivity.class, toRecord);
        // With media_type=photo, a single tap takes the picture and goes straight on to the image
        // editor.
        record.findViewById(R.id.btn_record).performClick();
        Intent[] toEdit = new Intent[1];
        DegradeImageEditActivity edit = open(record, DegradeImageEditActivity.class, toEdit);
        edit.findViewById(R.id.ensure).performClick();
        Boot.idle(200);

        back(record, toEdit[0], edit);
        back(launcher, toRecord[0], record);
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
        // the picture, a JPEG at the size of the camera's preview
        String result = shadowOf(launcher).getResultIntent().getStringExtra("IMAGE_PATH");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // IMAGE_PATH is a JSON array; only the first entry's path is decoded, and only for its
        // bounds and MIME type.
        BitmapFactory.decodeFile(new JSONArray(result).getJSONObject(0).getString("path"), size);
        assertEquals("image/jpeg", size.outMimeType);
        // Camera 0's preview size is the expected picture size, since the picture is taken at the
        // preview's size.
        Camera.Size preview = Camera.open(0).getParameters().getPreviewSize();
        assertEquals(preview.width, size.outWidth);
        assertEquals(preview.height, size.outHeight);
    }
}
