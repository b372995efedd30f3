/*
 * Abstract player contract that composes a project's tracks for playback on a surface; it extends
 * MediaPlayer2 and is Closeable. Subclasses supply playback control, seeking, recording, extension
 * lookup and content-change notification. The class itself only maps the millisecond-named getters
 * onto the inherited getDuration and the abstract getCurrentPosition.
 */
package com.taobao.tixel.api.media;

import android.support.annotation.NonNull;
import android.view.SurfaceHolder;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.tixel.api.stage.Extension;
import com.taobao.tixel.dom.v1.VideoTrack;

import java.io.Closeable;

public abstract class CompositingPlayer extends MediaPlayer2 implements Closeable {
    /**
     * Track ids, intended as arguments to getTrackPosition.
     */
    public static final int TRACK_PRIMARY = 0;
    public static final int TRACK_AUDIO = 1;

    public abstract void setProject(@NonNull Project project);

    public abstract void setDisplayAt(SurfaceHolder surfaceHolder, int shardMask);

    public abstract void setLoop(boolean loop);

    public abstract void play();

    public abstract void pause();

    public abstract void resume();

    public abstract void setSurfaceHolder(SurfaceHolder surfaceHolder);

    public abstract <T extends Extension> T getExtension(@NonNull Class<T> type);

    public abstract void setShardMask(int shardMask);

    public abstract int getShardMask();

    public abstract int getCurrentPosition();

    public abstract int getDuration2();

    /**
     * flags take values from the Composition0.Content annotation.
     */
    public abstract void notifyContentChanged(@Composition0.Content int flags);

    public abstract void addTrack(@NonNull Project project, @NonNull VideoTrack primaryTrack);

    public abstract void startRecording();

    public abstract void stopRecording();

    public abstract int getTrackPosition(int trackId);

    public abstract boolean seekTo(int ms);

    public abstract boolean isTargetPlaying();

    /**
     * Uses the inherited getDuration, not getDuration2.
     */
    public int getDurationMs() {
        return getDuration();
    }

    public int getCurrentTimeMs() {
        return getCurrentPosition();
    }

    public abstract void releaseResources();

    @Override
    public abstract void close();
}
