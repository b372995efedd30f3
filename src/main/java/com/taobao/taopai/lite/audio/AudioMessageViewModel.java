/*
 * Exposes the recording, playback and upload state of an AudioMessageModel as bindable properties
 * for the audio message page, and turns clicks and seek events into model calls plus tracker
 * events. The model reports changes through three callbacks set in the constructor, and each one
 * only sends change notifications. User actions call the model, then notify the properties whose
 * values may have moved. Derived getters such as hint, title and the visibilities list in
 * @Bindable the base properties they read, so a listener can refresh them when one of those
 * changes.
 */
package com.taobao.taopai.lite.audio;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.media.MediaRecorder;
import android.support.annotation.StringRes;
import android.text.format.DateUtils;
import android.view.View;

import com.taobao.taopai.api.publish.PublishManager;
import com.taobao.taopai.business.R;
import com.taobao.taopai.lite.databinding.BR;
import com.taobao.taopai.lite.tracking.AudioMessagePageTracker;

import java.util.concurrent.TimeoutException;

public class AudioMessageViewModel extends BaseObservable {
    private final Context context;
    private final AudioMessageModel model;
    private final AudioMessagePageTracker pageTracker;

    public AudioMessageViewModel(Context context, AudioMessageModel model, AudioMessagePageTracker pageTracker) {
        this.context = context;
        this.model = model;
        this.pageTracker = pageTracker;
        // Each callback only notifies properties; every getter re-reads the model, so no state is
        // cached in this class.
        model.setPlaybackCallback(this::onPlaybackChanged);
        model.setAutoStopCallback(this::onRecordingChanged);
        model.setUploadCallback(this::onUploadChanged);
    }

    // update view according to recording state
    private void refreshRecordingState() {
        // Derived properties such as title, hint and the visibilities name these three in their
        // @Bindable lists, so a listener watching them refreshes those as well.
        notifyPropertyChanged(BR.hasAudioData);
        notifyPropertyChanged(BR.recording);
        notifyPropertyChanged(BR.durationMillis);
    }

    // update view according to uploading state
    private void refreshUploadState() {
        notifyPropertyChanged(BR.audioDataUploading);

        // The snackbar text is re-read only when the model holds an error, so a successful upload
        // updates just the uploading state.
        if (model.getError() != null) {
            notifyPropertyChanged(BR.snackbarMessage);
        }
    }

    private String getErrorMessage(Throwable error) {
        // A timeout gets its own message; any other upload failure, including a null error, falls
        // to the generic failure string.
        if (error instanceof TimeoutException) {
            return context.getString(R.string.taopai_lite_snackbar_upload_timeout);
        }
        return context.getString(R.string.taopai_lite_snackbar_upload_failure);
    }

    private void onPlaybackStateChanged() {
        notifyPropertyChanged(BR.playing);
        notifyPropertyChanged(BR.durationMillis);
    }

    public void toggleRecording() {
        // The view is refreshed only when the model reports true; a false result leaves every
        // property unnotified.
        if (model.stopRecorder(true)) {
            refreshRecordingState();
        }
    }

    /* package */ final void onRecordingChanged() {
        refreshRecordingState();
    }

    /* package */ final void onPlaybackChanged() {
        onPlaybackStateChanged();
    }

    /* package */ final void onUploadChanged() {
        refreshUploadState();
    }

    public void onPlaybackToggleClick(View view) {
        // The binding sets the toggle's activated state from isPlaying, so an activated toggle
        // means pause; the playing property itself is notified later by the model's playback
        // callback, not here.
        if (view.isActivated()) {
            pageTracker.trackPlaybackPause();
            model.pausePlayback();
        } else {
            pageTracker.trackPlaybackStart();
            model.startPlayback();
        }
    }

    public void onRecordToggleClick(View view) {
        if (view.isActivated()) {
            // Elapsed time is read before stopping, so the tracker gets the length of the take
            // that is ending.
            int elapsed = model.getElapsedRecordingMillis();
            pageTracker.trackRecordStop(elapsed);
            // On failure the snackbar property is notified instead, and getSnackMessage builds the
            // text from the model's error or too-short state.
            if (model.stopRecording()) {
                refreshRecordingState();
            } else {
                notifyPropertyChanged(BR.snackbarMessage);
            }
        } else {
            pageTracker.trackRecordStart();
            if (model.startRecording()) {
                refreshRecordingState();
            } else {
                notifyPropertyChanged(BR.snackbarMessage);
            }
        }
    }

    public void onDeleteClick(View view) {
        pageTracker.trackRetake();
        // After the reset, playing, hasAudioData and durationMillis are all notified, and
        // hasAudioData in turn drives the title, hint and visibility getters that depend on it.
        model.resetPlayback();
        notifyPropertyChanged(BR.playing);
        notifyPropertyChanged(BR.hasAudioData);
        notifyPropertyChanged(BR.durationMillis);
    }

    public void onUploadClick(View view) {
        pageTracker.trackUploadAudio(model.getPlaybackDuration());
        // Only the uploading flag is notified now; completion or failure arrives later through the
        // upload callback and refreshUploadState.
        model.upload();
        notifyPropertyChanged(BR.audioDataUploading);
    }

    /**
     * Tracked as a seek stop and passed to onSeekEnd.
     */
    public void setPlaybackPosition(int progress) {
        pageTracker.trackSeekStop(progress);
        model.onSeekEnd(progress);
    }

    /**
     * Tracked as a seek start and passed to onSeekStart.
     */
    public void setRecordingPosition(int progress) {
        pageTracker.trackSeekStart(progress);
        model.onSeekStart(progress);
    }

    @Bindable
    public boolean isPlaying() {
        return model.isPlaying();
    }

    @Bindable
    public boolean isRecording() {
        return model.isRecording();
    }

    @Bindable
    public int getDurationMillis() {
        return model.getPlaybackDuration();
    }

    @Bindable
    public int getElapsedMillis() {
        return model.getPlaybackPosition();
    }

    @Bindable
    public int getMaxDurationMillis() {
        return model.getMaxDurationMillis();
    }

    @StringRes
    @Bindable({"recording", "hasAudioData", "playing"})
    public int getHintRes() {
        // Priority is recording, then playing, then having a file, then idle, so while recording
        // the stop hint shows even if an earlier file exists.
        if (model.isRecording()) {
            return R.string.taopai_lite_hint_stop_recording;
        }
        if (model.isPlaying()) {
            return R.string.taopai_lite_hint_pause_playback;
        }
        if (model.hasAudioFile()) {
            return R.string.taopai_lite_hint_start_playback;
        }
        return R.string.taopai_lite_hint_start_recording;
    }

    @Bindable({"recording", "hasAudioData"})
    public int getDurationVisibility() {
        // Visible only in the idle state with neither a file nor a recording in progress.
        return model.hasAudioFile() || model.isRecording() ? View.GONE : View.VISIBLE;
    }

    @Bindable("recording")
    public int getRecordingTimeVisibility() {
        return model.isRecording() ? View.VISIBLE : View.GONE;
    }

    @Bindable("hasAudioData")
    public int getNoDataVisibility() {
        return model.hasAudioFile() ? View.GONE : View.VISIBLE;
    }

    @Bindable("hasAudioData")
    public int getPlaybackVisibility() {
        return model.hasAudioFile() ? View.VISIBLE : View.GONE;
    }

    @Bindable({"audioDataUploading", "hasAudioData"})
    public int getUploadButtonVisibility() {
        // Shown only with a file and no upload in flight, so the button disappears while an upload
        // runs.
        return model.hasAudioFile() && !model.isUploading() ? View.VISIBLE : View.GONE;
    }

    @Bindable("audioDataUploading")
    public int getUploadProgressVisibility() {
        return model.isUploading() ? View.VISIBLE : View.GONE;
    }

    @StringRes
    @Bindable({"hasAudioData", "recording"})
    public int getTitleRes() {
        // Unlike the hint, having a file outranks recording here, so the playback title wins if
        // both hold.
        if (model.hasAudioFile()) {
            return R.string.taopai_lite_label_audio_message_title_playback;
        }
        if (model.isRecording()) {
            return R.string.taopai_lite_label_audio_message_title_recording;
        }
        return R.string.taopai_lite_label_audio_message_title_idle;
    }

    @Bindable("durationMillis")
    public String getDurationText() {
        // Integer division truncates: 65400 ms becomes 65 s, which formatElapsedTime renders as
        // 01:05.
        return DateUtils.formatElapsedTime(model.getPlaybackDuration() / 1000);
    }

    @Bindable
    public String getSnackMessage() {
        Throwable error = model.getError();
        Class errorSource = model.getErrorSource();
        // Both error and source must be set; the source class picks the text: MediaRecorder for
        // recording, PublishManager for upload (timeout or generic), any other class for the
        // player.
        if (error != null && errorSource != null) {
            // get audio recorder error message
            if (errorSource == MediaRecorder.class) {
                return context.getString(R.string.taopai_lite_snack_media_recorder_failure);
            }
            // get audio upload error message
            if (errorSource == PublishManager.class) {
                return getErrorMessage(error);
            }
            // get audio player error message
            return context.getString(R.string.taopai_lite_snack_media_player_failure);
        } else if (model.consumeTooShortFlag()) {
            float minDurationInSeconds = model.getMinDurationSeconds();
            return context.getString(R.string.taopai_lite_snack_audio_recorder_min_duration, minDurationInSeconds);
        }
        // Null means there is no message to show.
        return null;
    }

    @Bindable
    public String getRecorderGuideText() {
        // Truncated to whole seconds, e.g. 60000 ms gives 60 for the guide text.
        int maxDurationInSeconds = model.getMaxDurationMillis() / 1000;
        return context.getString(R.string.taopai_lite_recorder_guide, maxDurationInSeconds);
    }

    public void seek(int progress) {
        model.seek(progress);
    }

    @Bindable
    public boolean isRecordEnabled() {
        // Always true, so binding never disables the record toggle.
        return true;
    }

    @Bindable
    public boolean isAudioDataUploading() {
        return model.isUploading();
    }

    @Bindable
    public boolean isHasAudioData() {
        return model.hasAudioFile();
    }

    @Bindable(value = {"audioDataUploading"})
    public boolean isNotUploading() {
        // Inverse of isAudioDataUploading and depends on the same property, so both refresh
        // together.
        return !model.isUploading();
    }
}
