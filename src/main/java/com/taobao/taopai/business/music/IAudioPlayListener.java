package com.taobao.taopai.business.music;

/**
 * Playback events of a music player, each carrying the index of the track it concerns.
 */
public interface IAudioPlayListener {
    void audioPrepared(int index);

    void audioPlay(int index);

    void audioPause(int index);

    void audioComplete(int index);

    void audioReset(int index);

    void audioReleased(int index);

    void audioProgress(int index, int progressMillis);
}
