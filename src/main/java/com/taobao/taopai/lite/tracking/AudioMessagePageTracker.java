/*
 * Reports user actions on the audio recording page through the inherited ActivityTracker senders,
 * with the page name and id fixed in the constructor. TRACKER is a shared instance. The upload
 * methods share the "audio_upload" key: trackUploadAudio marks the start, and trackUploadSuccess
 * or trackUploadFailure then marks the upload done or logs the error under the same key.
 */
package com.taobao.taopai.lite.tracking;

import com.taobao.taopai.api.publish.PublicationException;
import com.taobao.taopai.business.ut.ActivityTracker;

public class AudioMessagePageTracker extends ActivityTracker {

    public static final AudioMessagePageTracker TRACKER = new AudioMessagePageTracker();

    public AudioMessagePageTracker() {
        super("Page_AudioRecord", "a211fk.13733982");
    }

    public void trackRecordStart() {
        sendPageEvent("AudioRecordStart");
    }

    public void trackRecordStop(int durationMillis) {
        // The duration goes out as a decimal string, so 1500 becomes "1500".
        send(buildButtonHit("AudioRecordStop")
            .setProperty("duration_ms", "" + durationMillis)
        );
    }

    public void trackRetake() {
        sendPageEvent("AudioRecordRetake");
    }

    public void trackDurationLimitExceeded() {
        sendPageEndEvent("AudioRecordDurationLimitExceeded");
    }

    public void trackSeekStart(int positionMillis) {
        sendPageEvent("PlayerSeekStart");
    }

    public void trackSeekStop(int positionMillis) {
        sendPageEvent("PlayerSeekStop");
    }

    public void trackPlaybackStart() {
        sendPageEvent("AudioPlaybackStart");
    }

    public void trackPlaybackPause() {
        sendPageEvent("AudioPlaybackPause");
    }

    public void trackPlaybackComplete() {
        sendPageEndEvent("AudioPlaybackComplete");
    }

    public void trackUploadAudio(int durationMillis) {
        send(buildButtonHit("UploadAudio")
            .setProperty("duration_ms", String.valueOf(durationMillis))
        );
        markUploadStarted("audio_upload");
    }

    public void trackUploadSuccess() {
        sendPageEndEvent("AudioUploadSucceeded");
        markUploaded("audio_upload");
    }

    public void trackUploadFailure(Throwable error) {
        String errorCode;
        String errorDescription;
        if (error instanceof PublicationException) {
            PublicationException e = (PublicationException) error;
            // Code and subcode are joined by a slash, so code 3 with subcode 7 is sent as "3/7".
            errorCode = "" + e.code + "/" + e.subcode;
            errorDescription = e.info;
        } else {
            // Other errors carry no code, and their toString text becomes the description.
            errorCode = "";
            errorDescription = error.toString();
        }
        send(buildPageHit("AudioUploadFailed")
            .setProperty("errorCode", errorCode)
            .setProperty("errorDescription", errorDescription)
        );
        // Besides the page hit, the error is also reported and logged.
        reportError(error);
        logError("audio_upload", error);
    }
}
