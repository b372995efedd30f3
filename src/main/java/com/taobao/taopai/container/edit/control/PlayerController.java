/*
 * Adapts a CompositingPlayer to the IPlayController interface that editor panels use, forwarding
 * play, pause, seek, loop and time queries to it. Each method first checks for a null player. On
 * null it does nothing, reports zero, or reports the pause state, so callers need no null check of
 * their own.
 */
package com.taobao.taopai.container.edit.control;

import android.databinding.BaseObservable;

import com.taobao.taopai.business.project.Project;
import com.taobao.tixel.api.media.CompositingPlayer;

public class PlayerController extends BaseObservable implements IPlayController
{
    private CompositingPlayer player;
    private Project project;
    public static final String STATE_PLAY = "state_play";
    public static final String STATE_PAUSE = "state_pause";

    /**
     * Both references are stored as given. The player may be null, and every method handles that
     * case.
     */
    public PlayerController(CompositingPlayer compositingPlayer, Project project) {
        this.player = compositingPlayer;
        this.project = project;
    }
    @Override
    public void start() {
        if (player==null)return;
        player.play();
    }

    @Override
    public void pause() {
        if (player==null)return;
        player.pause();
    }

    @Override
    public void seekToTime(int timeMs) {
        if (player==null)return;
        player.seekTo(timeMs);
    }

    @Override
    public int getDurationMs() {
        // When there is no player, the duration is reported as 0.
        if (player==null)return 0;
        return player.getDurationMs();
    }

    @Override
    public int getCurrentMs() {
        if (player==null)return 0;
        return player.getCurrentTimeMs();
    }

    @Override
    public void setRate(float rate) {

    }

    /**
     * @see #STATE_PAUSE
     * @see #STATE_PLAY
     */
    @Override
    public String getState() {
        // Without a player the state is STATE_PAUSE, so the result is always one of the two
        // constants.
        if (player == null)return STATE_PAUSE;
        if (player.isPlaying()) {
            return STATE_PLAY;
        } else {
            return STATE_PAUSE;
        }
    }

    @Override
    public void setLoop(boolean isLoop) {
        if (player==null)return;
        player.setLoop(isLoop);
    }
}
