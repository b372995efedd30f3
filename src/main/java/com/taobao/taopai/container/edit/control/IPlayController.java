package com.taobao.taopai.container.edit.control;

/**
 * Playback commands and queries that editor panels use on the session's player.
 */
public interface IPlayController {

    void start();

    void pause();

    void seekToTime(int timeMs);

    int getDurationMs();

    int getCurrentMs();

    void setRate(float rate);

    String getState();

    void setLoop(boolean isLoop);
}
