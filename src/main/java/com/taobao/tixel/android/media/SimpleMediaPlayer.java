package com.taobao.tixel.android.media;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.taobao.taopai.media.MediaPlayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class SimpleMediaPlayer extends MediaPlayer2 {

    /**
     * Kept only in source. It marks seek-mode ints for tooling and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SeekMode {
    }

    /**
     * 获取当前音频播放倍率
     */
    public abstract float getSpeed();

    /**
     * 设置当前音频播放倍率
     */
    public abstract void setSpeed(float speed);

    /**
     * 关闭播放器
     */
    public abstract void close();

    /**
     * 设置媒体数据源、上下文，Uri
     */
    public abstract void setDataSource(@Nullable Context context, @Nullable Uri uri);


    public abstract void setAutoPlay(boolean autoPlay);

    public abstract boolean isTargetPlaying();

    /**
     * 重用界面时可能需要一播放进度值
     */
    public abstract int getCurrentPosition();

    /**
     * 静音模式
     */
    public abstract void setMute(boolean mute);

    /**
     * 多处理一步
     *
     * @return 是否需要主动处理
     */
    public boolean handleInfo(int what, int extra) {
        // By default the info code is passed to selectTrack, and its result decides the return
        // value. Override this to treat info events differently.
        return selectTrack(what);
    }


    /**
     * 是否循环播放，如果循环播放，到结尾以后再继续播放到开头
     */
    public abstract void setLoop(boolean loop);

    /**
     * Sets the data source as a file uri.
     *
     * @param path the file uri to the data source for playback.
     */
    public abstract void setSource(@Nullable String path);

    /**
     * 设置播放音量
     */
    public abstract void setVolume(float volume);

    /**
     * Sets the surface to be used as the sink for the video portion of
     * the media.
     */
    public abstract void setSurface(Surface surface);

    /**
     * All three arguments may be null, so implementations must accept any combination.
     */
    public abstract void setDataSource(@Nullable String path, @Nullable Context context, @Nullable Uri uri);
}
