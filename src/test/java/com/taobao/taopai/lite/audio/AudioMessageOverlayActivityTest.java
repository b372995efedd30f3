/*
 * Runs the voice message overlay end to end. The record toggle starts and stops a recording, and
 * the upload button then shows. Tapping upload publishes the file and finishes the activity with
 * RESULT_OK and a fileId extra.
 */
package com.taobao.taopai.lite.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioMessageOverlayActivityTest {

    @Test
    public void aRecordedVoiceMessageIsPublishedAndItsFileReturned() {
        Boot.agreeAndBoot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The data URI sets biz_scene=message and a minimum of 1, which the 1100 ms pause below
        // exceeds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioMessageOverlayActivity.class)
                .setData(Uri.parse("http://h5.m.taobao.com/taopai/capture.html?biz_scene=message&min_duration=1&max_duration=60"));
        AudioMessageOverlayActivity activity = Robolectric.buildActivity(AudioMessageOverlayActivity.class, intent).setup().get();
        View record = activity.findViewById(R.id.iv_toggle_record);
        View upload = activity.findViewById(R.id.btn_upload);

        record.performClick();
        // Each click is followed by Boot.idle(50) before the view state is read.
        Boot.idle(50);
        // The toggle reads as activated while the recording is running.
        assertTrue(record.isActivated());
        SystemClock.sleep(1100);
        record.performClick();
        Boot.idle(50);
        // The upload button becomes visible only after the second click has stopped the recording.
        assertEquals(View.VISIBLE, upload.getVisibility());

        upload.performClick();
        // Waits until isFinishing turns true; only then are the result code and result intent
        // read.
        Boot.idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("fileId").startsWith("file:"));
    }
}
