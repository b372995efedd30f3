/*
 * Exercises the voice message model under Robolectric: recording with a minimum length, publishing
 * the file and returning its id, and seeking while playback is paused. The model takes a cache
 * directory, a publish manager and parameters whose min_duration and max_duration come from the
 * URL. Both tests call beginRecording, startRecording and stopRecording in that order and idle the
 * main looper whenever posted work has to run before a check.
 */
package com.taobao.taopai.lite.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.taobao.taopai.api.BusinessModule;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.lite.tracking.AudioMessagePageTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AudioMessageModelTest {

    @Test
    public void recordsVoiceMessageAndPublishesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The microphone permission is granted first, because the test expects beginRecording and
        // startRecording to return true.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TaopaiParams params = TaopaiParams.from(Uri.parse("http://h5.m.taobao.com/taopai/audio.html?min_duration=1&max_duration=60"));
        File dir = new File(app.getCacheDir(), "audio-message");
        AudioMessageModel model = new AudioMessageModel(app, dir, BusinessModule.newPublishManager(app), params, AudioMessagePageTracker.TRACKER);
        AtomicBoolean published = new AtomicBoolean();
        // The success callback flips this flag, which is read only after the main looper has run
        // the publish.
        model.setSuccessCallback(() -> published.set(true));

        assertTrue(model.beginRecording());
        assertTrue(model.startRecording());
        // too short: the recording goes on
        assertFalse(model.stopRecording());
        // The early stop leaves a flag that consumeTooShortFlag reports as true.
        assertTrue(model.consumeTooShortFlag());
        // Sleeping 1100 ms carries the recording past the minimum set by min_duration=1, so the
        // next stop is accepted.
        SystemClock.sleep(1100);
        assertTrue(model.stopRecording());
        assertTrue(model.hasAudioFile());

        model.upload();
        // The upload counts as in progress as soon as upload returns, and its success arrives only
        // when the main looper is idled.
        assertTrue(model.isUploading());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(published.get());
        Bundle result = model.createResultBundle();
        assertNotNull(result);
        // The bundle carries the published file id under fileId, with a file: prefix.
        assertTrue(result.getString("fileId").startsWith("file:"));
    }

    @Test
    public void aPausedPlaybackStaysPausedAfterTheSeekBarIsDragged() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TaopaiParams params = TaopaiParams.from(Uri.parse("http://h5.m.taobao.com/taopai/audio.html?min_duration=1&max_duration=60"));
        File dir = new File(app.getCacheDir(), "audio-message");
        AudioMessageModel model = new AudioMessageModel(app, dir, BusinessModule.newPublishManager(app), params, AudioMessagePageTracker.TRACKER);
        assertTrue(model.beginRecording());
        assertTrue(model.startRecording());
        SystemClock.sleep(1100);
        assertTrue(model.stopRecording());
        // Idling runs the work posted after stopRecording before the playing state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the recording is ready to play, and not playing
        assertFalse(model.isPlaying());

        // A drag that starts and ends at 500 must not start a playback that was not running before
        // it.
        model.onSeekStart(500);
        model.onSeekEnd(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(model.isPlaying());
    }
}
