/*
 * Records a voice message from the microphone into an m4a file in cacheDir, lets the user replay
 * it, and uploads it through a PublishManager. beginRecording prepares a MediaRecorder and
 * startRecording starts it. stopRecorder either discards the take or turns the temp file into
 * audioFile, hands it to the SimpleMediaPlayer and prepares the recorder again for another take.
 * upload() sends audioFile as a single artifact and stores each PublicationStatus it receives.
 * createResultBundle only yields a result once that status reports state 1. unrealize releases the
 * recorder and any upload, and finish deletes the files and closes the player.
 */
package com.taobao.taopai.lite.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;

import com.taobao.taopai.api.publish.MutablePublication;
import com.taobao.taopai.api.publish.PublicationException;
import com.taobao.taopai.api.publish.PublicationStatus;
import com.taobao.taopai.api.publish.PublishManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.session.SessionResult;
import com.taobao.taopai.lite.tracking.AudioMessagePageTracker;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.taopai.media.SimpleMediaPlayer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The model registers itself as the listener for both recorder and player events, so the callbacks
 * below run against this same state.
 */
public class AudioMessageModel implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer2.OnCompletionCallback, MediaPlayer2.OnSeekCompleteCallback, MediaPlayer2.OnStateChangedCallback {
    private final Context context;
    private final File cacheDir;
    private final PublishManager publishManager;

    /**
     * Durations are read in seconds and kept in milliseconds; for example, a minRecordDuration of
     * 3 gives 3000.
     */
    private final int minDurationMillis;
    private final int maxDurationMillis;
    private final int uploadProgressTimeoutMillis;
    private final String bizScene;
    private final String bizCode;

    private final AudioMessagePageTracker pageTracker;

    /**
     * Null until startRecorder succeeds, and null again after releaseRecorder.
     */
    private MediaRecorder recorder;

    private final SimpleMediaPlayer player;
    /**
     * Uptime taken when the recorder starts; getElapsedRecordingMillis measures from it.
     */
    private long recordStartTime;
    private boolean recording;
    /**
     * Set when a stop was refused for being under the minimum length; consumeTooShortFlag reads
     * and clears it.
     */
    private boolean tooShortPending;

    /**
     * Non-null while an upload subscription is live; isUploading depends on it, and handleError,
     * onUploadComplete and releaseRecorder clear it.
     */
    private Disposable uploadDisposable;
    private PublicationStatus publicationStatus;

    /**
     * PublishManager.class after an upload failure, AudioRecord.class after a failed stop, and
     * null after a start attempt.
     */
    private Class<?> errorSource;
    private Throwable error;
    private Runnable successCallback, autoStopCallback, failureCallback, playbackCallback;
    /**
     * tempFile is the file the prepared recorder writes to; audioFile is the finished take that is
     * played and uploaded.
     */
    private File tempFile;
    private File audioFile;
    private boolean wasPlaying;
    /**
     * Starts as the measured recording time and is replaced by the player's own duration once the
     * source is seekable.
     */
    private int playbackDurationMillis;

    public AudioMessageModel(Context context, File cacheDir, PublishManager publishManager, TaopaiParams taopaiParams, AudioMessagePageTracker pageTracker) {
        this.context = context;
        this.cacheDir = cacheDir;
        this.publishManager = publishManager;

        this.minDurationMillis = (int) TimeUnit.SECONDS.toMillis(taopaiParams.minRecordDuration);
        this.maxDurationMillis = (int) TimeUnit.SECONDS.toMillis(taopaiParams.getMaxDurationS());
        this.uploadProgressTimeoutMillis = taopaiParams.uploadProgressTimeoutMillis;
        this.bizScene = taopaiParams.bizScene;
        this.bizCode = taopaiParams.bizCode;

        this.pageTracker = pageTracker;

        this.player = new SimpleMediaPlayer();
        player.setOnCompletionCallback(this);
        player.setOnStateChangedCallback(this);
        player.setOnSeekCompleteCallback(this);
    }

    /**
     * Clearing uploadDisposable and publicationStatus makes isUploading and isUploadComplete
     * return false, so a later upload() call can try again.
     */
    private void handleError(@NonNull Throwable error) {
        uploadDisposable = null;
        publicationStatus = null;
        this.error = error;
        this.errorSource = PublishManager.class;
        pageTracker.trackUploadFailure(error);
        if (failureCallback != null) failureCallback.run();
    }

    /**
     * Deletes the file it replaces; passing null just discards the current temp file.
     */
    private void replaceTempFile(File file) {
        if (tempFile != null) {
            tempFile.delete();
        }
        tempFile = file;
    }

    private void replaceAudioFile(File file) {
        if (audioFile != null) {
            audioFile.delete();
        }
        audioFile = file;
    }

    private boolean hasRecordPermission() {
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (PackageManager.PERMISSION_GRANTED == result) {
            return true;
        }
        return false;
    }

    /**
     * 准备录音机
     */
    private File prepareRecorder(MediaRecorder recorder) throws IOException {
        // A new uniquely named temp file is created for every take; startRecorder creates cacheDir
        // first so this call has a directory to use.
        File file = File.createTempFile("temp", ".m4a", cacheDir);
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            // Setting a maximum duration makes the recorder report
            // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which onInfo turns into an automatic stop.
            recorder.setMaxDuration(maxDurationMillis);
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            // On any setup failure the empty temp file is removed before the exception is passed
            // on, so nothing is left in the cache.
            file.delete();
            throw e;
        }
        return file;
    }

    private void releaseRecorder() {
        if (this.recorder != null) {
            try {
                this.recorder.release();
            } catch (Throwable e) {
                pageTracker.trackError(e);
            }
            this.recorder = null;
        }
        // Releasing also disposes any running upload, so no later status or completion callbacks
        // reach this model.
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
            uploadDisposable = null;
        }
    }

    /**
     * Returns false if the microphone permission is missing or preparation throws; in the latter
     * case the exception is kept in error.
     */
    private boolean startRecorder() {
        if (!hasRecordPermission()) return false;

        MediaRecorder recorder = new MediaRecorder();
        try {
            cacheDir.mkdirs();
            recorder.setOnInfoListener(this);
            recorder.setOnErrorListener(this);
            replaceTempFile(prepareRecorder(recorder));
        } catch (Throwable e) {
            // The partly configured recorder is released here because it was never stored in the
            // field.
            recorder.release();
            this.error = e;
            pageTracker.trackError(e);
            return false;
        }
        this.error = null;
        this.recorder = recorder;
        return true;
    }

    /**
     * 停止录音机
     */
    public boolean stopRecorder(boolean cancel) {
        if (this.recorder != null && this.recording) {
            int elapsed = getElapsedRecordingMillis();

            if (!cancel && elapsed < this.minDurationMillis) {
                tooShortPending = true;
                return false;
            } else {
                tooShortPending = false;
                Exception stopError = null;

                try {
                    // A failed stop is recorded but does not return early, so the recording flag
                    // and temp file are still cleaned up below.
                    this.recorder.stop();
                } catch (Exception e) {
                    stopError = e;
                    pageTracker.trackError(e);
                }

                this.recording = false;

                if (cancel) {
                    replaceTempFile(null);
                } else {
                    if (stopError != null) {
                        this.error = stopError;
                        this.errorSource = AudioRecord.class;
                        replaceTempFile(null);
                    } else {
                        // The temp file becomes the audio file, deleting any older take. tempFile
                        // is nulled so the next replaceTempFile call does not delete the file now
                        // being played.
                        replaceAudioFile(tempFile);
                        tempFile = null;
                        playbackDurationMillis = elapsed;
                        player.setSource(audioFile.getAbsolutePath());
                    }

                    // Reset and prepare a fresh temp file so a new startRecording can begin
                    // without calling beginRecording again; a failure here is only tracked.
                    try {
                        this.recorder.reset();
                        replaceTempFile(prepareRecorder(this.recorder));
                    } catch (Throwable t) {
                        pageTracker.trackError(t);
                    }

                }

            }
        }
        return true;
    }

    /**
     * Returns null until the upload has completed; otherwise it returns the uploaded file id
     * together with the playback duration.
     */
    public Bundle createResultBundle() {
        // 没有上传完成，就不能提供Bundle
        if (!isUploadComplete()) return null;
        return new SessionResult.Builder()
                .setFileId(getUploadedFileId())
                .setDurationMsAndSeconds(playbackDurationMillis, true)
                .build();
    }

    public float getMinDurationSeconds() {
        return this.minDurationMillis / 1000f;
    }

    public int getMaxDurationMillis() {
        return maxDurationMillis;
    }

    /**
     * Measured from recordStartTime with the uptime clock, so it only means something after
     * startRecording has succeeded.
     */
    public int getElapsedRecordingMillis() {
        return (int) (SystemClock.uptimeMillis() - this.recordStartTime);
    }

    public int getPlaybackPosition() {
        return player.getCurrentPosition();
    }

    public int getPlaybackDuration() {
        return this.playbackDurationMillis;
    }

    public Class<?> getErrorSource() {
        return errorSource;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isUploadComplete() {
        // state 1: publication completed
        if (publicationStatus != null && 1 == publicationStatus.getState()) {
            return true;
        }
        return false;
    }

    private void setPublicationStatus(PublicationStatus status) {
        this.publicationStatus = status;
    }

    /**
     * Reads the first artifact, matching the single artifact that upload() adds.
     */
    private String getUploadedFileId() {
        if (isUploadComplete()) {
            return publicationStatus.getArtifacts().get(0).getFileId();
        }
        return null;
    }

    public boolean isUploading() {
        if (uploadDisposable != null) return true;
        return false;
    }

    public boolean hasAudioFile() {
        if (audioFile != null) return true;
        return false;
    }

    public void setUploadCallback(Runnable failureCallback) {
        this.failureCallback = failureCallback;
    }

    public void setSuccessCallback(Runnable successCallback) {
        this.successCallback = successCallback;
    }

    public void setAutoStopCallback(Runnable autoStopCallback) {
        this.autoStopCallback = autoStopCallback;
    }

    public void setPlaybackCallback(Runnable playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    /**
     * Receives each status emitted by the upload job; isUploadComplete reads the latest one.
     */
    final void onPublicationStatusChanged(PublicationStatus status) {
        setPublicationStatus(status);
    }

    /**
     * 上传失败
     */
    final void onUploadError(Throwable e) {
        handleError(e);
    }

    /**
     * 上传结束
     */
    final void onUploadComplete() {
        // uploadDisposable is cleared first so isUploading is already false when the callbacks
        // run.
        uploadDisposable = null;
        //  success flag
        if (isUploadComplete()) {
            pageTracker.trackUploadSuccess();
            if (failureCallback != null) failureCallback.run();
            if (successCallback != null) successCallback.run();
        } else {
            // Without a completed state, the status's own exception is reported; if there is none,
            // a RuntimeException("unknown") is reported instead.
            Throwable exception = null;
            if (publicationStatus != null) {
                PublicationException publicationException = publicationStatus.getException();
                exception = publicationException;
            }
            if (exception == null) {
                exception = new RuntimeException("unknown");
            }
            handleError(exception);
        }
    }

    /**
     * 录音机出错回调
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the max-duration event is handled. It stops the take through the normal stop path
        // and then runs autoStopCallback so the UI can follow.
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                if (this.recording) {
                    pageTracker.trackDurationLimitExceeded();
                    stopRecording();
                    if (this.autoStopCallback != null) autoStopCallback.run();
                }
                break;
            default:
        }
    }

    /**
     * player callback
     */
    @Override
    public void onCompletion(MediaPlayer2 mp) {
        pageTracker.trackPlaybackComplete();
        if (this.playbackCallback != null) playbackCallback.run();
    }

    @Override
    public void onSeekComplete(MediaPlayer2 mp) {
        if (this.playbackCallback != null) {
            this.playbackCallback.run();
        }
    }

    @Override
    public void onStateChanged(MediaPlayer2 mp, int newState, int oldState) {
        // Once a recorded file is loaded and seekable, the player's real duration replaces the
        // time measured while recording.
        if (hasAudioFile() && mp.isSeekable()) {
            // overwrite media info duration
            playbackDurationMillis = mp.getDuration();
        }
        if (this.playbackCallback != null) {
            this.playbackCallback.run();
        }
    }

    public void seek(int position) {
        // Switching the target to playing and then back to not playing leaves a completed player
        // paused, so the track selection below takes effect.
        if (player.isCompleted()) {
            // restart a completed player before seeking
            player.setTargetPlaying(true);
            player.setTargetPlaying(false);
        }
        player.selectTrack(position);
    }

    public void onSeekStart(int position) {
        // Saves isPlaying() before pausing for the drag; onSeekEnd() passes it back to
        // setTargetPlaying.
        wasPlaying = player.isPlaying();
        // A completed player is switched to playing first so the following pause and track
        // selection move its position.
        if (player.isCompleted()) {
            player.setTargetPlaying(true);
        }
        player.setTargetPlaying(false);
        player.selectTrack(position);
    }

    public void onSeekEnd(int position) {
        player.setTargetPlaying(wasPlaying);
    }

    /**
     * play or not
     */
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * start recording
     */
    public boolean startRecording() {
        // A new take is refused while a recorded file exists; resetPlayback must clear it first.
        // It also needs a recorder from beginRecording. The result is the recording flag, which
        // stays false if start() threw.
        if (hasAudioFile()) return false;
        if (this.recorder != null && !recording) {
            try {
                this.recorder.start();
                this.recording = true;
                this.recordStartTime = SystemClock.uptimeMillis();
            } catch (Exception e) {
                pageTracker.trackError(e);
            }
            // error and errorSource are cleared whether or not start() succeeded.
            this.error = null;
            this.errorSource = null;
        }
        return recording;
    }

    public boolean stopRecording() {
        return stopRecorder(false);
    }

    public void startPlayback() {
        player.setTargetPlaying(true);
    }

    public void pausePlayback() {
        player.setTargetPlaying(false);
    }

    /**
     * Clears the player source and deletes the recorded file, which allows startRecording to run
     * again.
     */
    public void resetPlayback() {
        player.setSource(null);
        player.setTargetPlaying(false);
        playbackDurationMillis = 0;
        replaceAudioFile(null);
    }

    public boolean consumeTooShortFlag() {
        // Read-and-clear, so each refused stop is reported only once.
        boolean set = tooShortPending;
        if (set) {
            tooShortPending = false;
        }
        return set;
    }

    /**
     * 开始上传
     */
    public void upload() {
        // Does nothing while an upload is running, after one has completed, or when there is no
        // recorded file.
        if (isUploading() || isUploadComplete() || !hasAudioFile()) return;
        MutablePublication publication = new MutablePublication().setBizScene(bizScene);
        publication.addArtifact().setFile(audioFile).setFileType("m4a").setBizCode(bizCode);
        // If the job emits nothing within uploadProgressTimeoutMillis, the timeout ends the stream
        // with an error that reaches onUploadError; events are handled on the main thread.
        uploadDisposable = publishManager.createSimpleJob(publication)
                .timeout(uploadProgressTimeoutMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onPublicationStatusChanged, this::onUploadError, this::onUploadComplete);
    }

    /**
     * Looping is turned on only after the recorder was prepared successfully.
     */
    public boolean beginRecording() {
        if (!startRecorder()) return false;
        player.setLooping(true);
        return true;
    }

    /**
     * Cancels any take in progress, which deletes its temp file, then releases the recorder and
     * disposes any upload.
     */
    public void unrealize() {
        stopRecorder(true);
        player.setLooping(false);
        releaseRecorder();
    }

    /**
     * Deletes both files and closes the player.
     */
    public void finish() {
        replaceTempFile(null);
        replaceAudioFile(null);
        player.close();
    }

    @Nullable
    public String[] getMissingPermissions() {
        // Returns null when the permission is granted; otherwise returns the single permission to
        // request.
        if (hasRecordPermission()) return null;
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }
}
