/*
 * Plays a project by running a looping video player whose frames go to the compositor's surface
 * texture. A separate looping audio player is kept in step with the video. The video player drives
 * everything. Its state changes start or stop the audio, and its progress and completion callbacks
 * forward notifications and queue base timestamps into the surface texture. Seeks move the audio
 * to the matching position, wrapped around the audio duration. Binding a project sets the
 * compositor frame size, reloads the audio track at once, and loads the video track on a thread
 * pool before applying it on the main thread.
 */
package com.taobao.taopai.business.edit;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.taopai.media.SimpleMediaPlayer;
import com.taobao.taopai.mediafw.ProjectInterop;
import com.taobao.taopai.mediafw.impl.SeekingTimeEditor;
import com.taobao.taopai.stage.AbstractCompositor;
import com.taobao.taopai.stage.SurfaceOutputExtension;
import com.taobao.taopai.stage.SurfaceTextureExtension;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.TrackerFactory;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.api.stage.Extension;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.TimeEdit;
import com.taobao.tixel.dom.v1.TimeRangeTimeEdit;
import com.taobao.tixel.dom.v1.VideoTrack;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.nle.DefaultProject;
import com.taobao.tixel.nle.ProjectCompat;
import com.taobao.tixel.reactivex.AsyncTaskSchedulers;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class DefaultCompositingPlayer extends CompositingPlayer implements SurfaceHolder.Callback {
    private static final String TAG = "CompositingPlayer";
    private final SimpleMediaPlayer videoPlayer;
    private final SimpleMediaPlayer audioPlayer;
    private Disposable videoTrackSubscription;
    private final Tracker tracker;
    private final AbstractCompositor compositor;
    private DefaultProject project;

    /**
     * Integer.MAX_VALUE means no video track has been applied yet; seekAudioTo then uses the audio
     * track's own range start instead.
     */
    private int trackInPointMs = Integer.MAX_VALUE;
    /**
     * -1 has every bit set. The mask goes to the compositor and to each audio-track lookup.
     */
    private int shardMask = -1;

    private SurfaceTextureExtension surfaceTextureExtension;

    public DefaultCompositingPlayer(Context context, Handler notifyHandler, AbstractCompositor stage) {
        tracker = TrackerFactory.create();
        compositor = stage;
        surfaceTextureExtension = stage.getExtension(SurfaceTextureExtension.class);
        // The video player gets its output surface when this holder's surface is created and loses
        // it when the surface is destroyed.
        surfaceTextureExtension.getSurfaceHolder().addCallback(this);
        videoPlayer = new SimpleMediaPlayer();
        // Only the video auto-plays; audio starts through syncAudioPlayback once the video reports
        // that it is playing.
        videoPlayer.setAutoPlay(true);
        videoPlayer.setLoop(true);
        audioPlayer = new SimpleMediaPlayer();
        audioPlayer.setLoop(true);
        // Video completion, progress and state changes, plus audio state changes, all route back
        // into this player to keep the two streams in step.
        videoPlayer.setOnCompletionCallback(this::resetVideoPosition);
        videoPlayer.setOnProgressCallback(this::seekVideo);
        videoPlayer.setOnStateChangedCallback(this::syncAudioPlayback);
        audioPlayer.setOnStateChangedCallback(this::resyncAudio);
    }

    @Override
    public <T extends Extension> T getExtension(@NonNull Class<T> extensionType) {
        return compositor.getExtension(extensionType);
    }

    @Override
    public void close() {
        if (videoTrackSubscription != null) {
            // Disposing first means a track load still in flight is never applied after close.
            videoTrackSubscription.dispose();
            videoTrackSubscription = null;
        }
        surfaceTextureExtension.getSurfaceHolder().removeCallback(this);
        videoPlayer.close();
        audioPlayer.close();
        compositor.close();
    }

    @Override
    public void setLoop(boolean loop) {
        videoPlayer.setLoop(loop);
    }

    @Override
    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return videoPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration2() {
        return videoPlayer.getDuration();
    }

    @Override
    public int getDuration() {
        return videoPlayer.getDuration();
    }

    @Override
    public boolean isCompleted() {
        return videoPlayer.isCompleted();
    }

    @Override
    public boolean isPrepared() {
        return videoPlayer.isPrepared();
    }

    @Override
    public boolean seekTo(int ms) {
        // The seek goes through the video player's selectTrack, and the audio follows only when
        // the video accepted it.
        boolean seek = videoPlayer.selectTrack(ms);
        if (seek) {
            seekAudioTo(ms);
        }
        return seek;
    }

    @Override
    public boolean selectTrack(int ms) {
        return seekTo(ms);
    }

    @Override
    public int getTrackPosition(int trackOrdinal) {
        // Ordinal 0 is the video position and 1 the audio position; any other ordinal reports 0.
        switch (trackOrdinal) {
            case 0:
                return getCurrentPosition();
            case 1:
                return audioPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setLooping(final boolean active) {
        videoPlayer.setLooping(active);
        audioPlayer.setLooping(active);
    }

    @Override
    public void setTargetPlaying(boolean playing) {
        videoPlayer.setTargetPlaying(playing);

        // Audio is started here only if the video already plays. When playback stops, the audio is
        // stopped by syncAudioPlayback once the video's state changes.
        if (videoPlayer.isPlaying()) {
            audioPlayer.setTargetPlaying(true);
        }
    }

    @Override
    public boolean isTargetPlaying() {
        return videoPlayer.isTargetPlaying();
    }

    public void setVideoPath(String path) {
        videoPlayer.setSource(path);
    }



    @Override
    public void setProject(@NonNull Project project) {
        // Only DefaultProject is accepted; any other Project type fails this cast.
        DefaultProject defaultProject = (DefaultProject) project;
        bindProject(defaultProject, defaultProject.getSnapshotVideoTrack());
    }

    @Override
    public void startRecording() {
        setLooping(true);
    }

    @Override
    public void resume() {
        setLooping(false);
    }

    @Override
    public void stopRecording() {
        // Playback is paused before the compositor, the reverse of releaseResources.
        pause();
        compositor.onPause();
    }

    /**
     * The compositor resumes before playback restarts. stopRecording does the same steps in reverse
     * order.
     */
    @Override
    public void releaseResources() {
        compositor.onResume();
        play();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        videoPlayer.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void setDisplayAt(SurfaceHolder holder, int index) {
        compositor.getExtension(SurfaceOutputExtension.class).setOutputHolder(holder, index);
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        compositor.getExtension(SurfaceOutputExtension.class).setMainHolder(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        videoPlayer.setSurface(null);
    }

    @Override
    public int getShardMask() {
        return shardMask;
    }

    @Override
    public void setShardMask(int shardMask) {
        this.shardMask = shardMask;
        // The mask is stored for later audio lookups and also passed to the compositor.
        compositor.setShardMask(shardMask);
    }

    @Override
    public void addTrack(@NonNull Project project, @NonNull VideoTrack track) {
        if (track == null)
            return;
        bindProject(project, Single.just(track));
    }

    @Override
    public void pause() {
        setTargetPlaying(false);
    }

    @Override
    public void play() {
        setTargetPlaying(true);
    }

    @Override
    public void notifyContentChanged(int flags) {
        if (project == null) {
            return;
        }
        // 0xdcf covers bits 0 to 3, 6, 7, 8, 10 and 11, which go to the compositor. Bits 0x200 and
        // 0x20 reload the video, and 0x10 refreshes the audio. Example: flags 0x30 reloads video
        // and audio but skips the compositor.
        if (0 != (flags & 0xdcf)) {
            compositor.notifyContentChanged(project, flags);
        }
        if (0 != (flags & 0x200)) {
            reloadVideoTrack();
        }
        // If both video bits are set, the track is loaded twice; the second subscription disposes
        // the first.
        if (0 != (flags & 0x20)) {
            reloadVideoTrack();
        }
        if (0 != (flags & 0x10)) {
            updateAudioTrack();
        }
    }

    private void updateAudioTrack() {
        if (project == null) {
            return;
        }
        AudioTrack audioTrack = ProjectCompat.findAudioTrack(project, shardMask);
        // With no audio track, the source and time editor are both cleared.
        if (null == audioTrack) {
            audioPlayer.setSource(null);
            audioPlayer.setTimeEditor(null);
        } else {
            audioPlayer.setSource(audioTrack.getPath());
            audioPlayer.setVolume(audioTrack.getVolume());
            audioPlayer.setMute(audioTrack.isMute());
            // A new time editor is built from the track on every refresh.
            SeekingTimeEditor editor = ProjectInterop.createRangeRepeater(audioTrack);
            audioPlayer.setTimeEditor(editor);
        }
    }

    private void reloadVideoTrack() {
        if (project == null) {
            return;
        }
        subscribeVideoTrack(project.getSnapshotVideoTrack());
    }

    private int getTrackStartMs(AudioTrack track) {
        TimeEdit timeEdit = track.getTimeEdit();
        if (timeEdit instanceof TimeRangeTimeEdit) {
            // The range start is scaled by 1000 into milliseconds, e.g. 1.5 becomes 1500.
            return (int) (((TimeRangeTimeEdit) timeEdit).getRangeStart() * 1000.0f);
        }
        return 0;
    }

    private void bindProject(final Project project, Single<VideoTrack> singleVideoTrack) {
        this.project = (DefaultProject) project;
        compositor.setVideoFrame(project.getWidth(), project.getHeight());
        if (project != null) {
            // Flags of -1 set every bit, so the compositor treats all content as changed.
            compositor.notifyContentChanged(project, -1);
        }
        // Audio is refreshed at once, while the video track arrives later on the main thread.
        updateAudioTrack();
        subscribeVideoTrack(singleVideoTrack);
    }

    private void resetVideoPosition(final MediaPlayer2 newPlayback) {
        // After a loop completes, audio returns to 0 and the surface texture's base timestamp is
        // reset to zero.
        notifyCompletion();
        seekAudioTo(0);
        surfaceTextureExtension.queueBaseTimestamp(0);
    }

    private void seekVideo(MediaPlayer2 mediaPlayer, int progressPercent) {
        notifyProgress(progressPercent);
        // The value is converted as milliseconds into nanoseconds, e.g. 2500 becomes
        // 2,500,000,000.
        surfaceTextureExtension.queueBaseTimestamp(TimeUnit.MILLISECONDS.toNanos(progressPercent));
    }

    private void syncAudioPlayback(MediaPlayer2 newState, int prevState, int currentState) {
        notifyStateChanged(prevState, currentState);

        // The audio's target state follows whether the video is now playing.
        if (newState.isPlaying()) {
            audioPlayer.setTargetPlaying(true);
        } else {
            audioPlayer.setTargetPlaying(false);
        }
    }

    private void applyVideoTrack(VideoTrack track, Throwable throwable) {
        // On failure the error is reported and no track is applied.
        if (null != throwable) {
            tracker.reportException(0, throwable);
            return;
        }
        videoTrackSubscription = null;
        videoPlayer.setSource(track.getPath());
        videoPlayer.setVolume(track.getVolume());
        final boolean muted = ProjectCompat.isVideoTrackMuted(track);
        videoPlayer.setMute(muted);
        // The in point is scaled by 1000 into milliseconds, e.g. 0.25 becomes 250, and this
        // replaces the MAX_VALUE marker.
        trackInPointMs = (int) (track.getInPoint() * 1000.f);
    }

    private void subscribeVideoTrack(Single<VideoTrack> singleVideoTrack) {
        if (videoTrackSubscription != null) {
            videoTrackSubscription.dispose();
            videoTrackSubscription = null;
        }
        // The Single runs on the thread pool and its result or error is delivered to
        // applyVideoTrack on the main thread.
        videoTrackSubscription = singleVideoTrack.subscribeOn(AsyncTaskSchedulers.THREAD_POOL).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyVideoTrack);
    }

    private void resyncAudio(MediaPlayer2 videoSurface, int prevState, int currentState) {
        // Whenever the audio's state changes while it is not playing, it is realigned to the
        // current video position.
        if (!audioPlayer.isPlaying()) {
            seekAudioTo(videoPlayer.getCurrentPosition());
        }
    }

    // Moves the audio player to the given video position, wrapped around the audio duration.
    private void seekAudioTo(int ms) {
        if (this.project == null) {
            return;
        }
        AudioTrack audioTrack = ProjectCompat.findAudioTrack(project, shardMask);
        if (null == audioTrack) {
            return;
        }
        final int audioDuration = audioPlayer.getDuration();
        // A duration of zero or less means the audio is not loaded; returning here also avoids a
        // modulo by zero.
        if (audioDuration <= 0) {
            Log.w(TAG, "audio player not ready");
            return;
        }
        int inPoint;
        if (Integer.MAX_VALUE == trackInPointMs) {
            inPoint = getTrackStartMs(audioTrack);
        } else {
            inPoint = trackInPointMs;
        }
        // Example: video at 7000 ms, in point 500 and audio length 3000 give (7000 + 500) % 3000 =
        // 1500.
        audioPlayer.selectTrack((ms + inPoint) % audioDuration);
    }
}
