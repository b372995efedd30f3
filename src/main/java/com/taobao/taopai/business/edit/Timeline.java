package com.taobao.taopai.business.edit;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.dom.v1.TrackGroup;

/**
 * Wraps an optional CompositingPlayer and Project. Playback calls do nothing, or return 0 or
 * false, while no player is set, and duration calls return 0 while no project is set. The seconds
 * variants convert through milliseconds: seekToSeconds(0.0625f) computes 62.5, which Math.round
 * turns into 63 ms.
 */
public class Timeline {

    private Project project;
    private CompositingPlayer player;

    void setPlayer(CompositingPlayer player) {
        this.player = player;
    }

    public void pause() {
        if (null == this.player) return;
        this.player.pause();
    }

    public void play() {
        if (null == this.player) return;
        this.player.play();
    }

    public void setLoop(boolean isLoop) {
        if (null == player) return;
        player.setLoop(isLoop);
    }

    public float getPositionSeconds() {
        // Example: 1500 ms becomes 1.5f.
        return this.getPositionMillis() / 1000f;
    }

    public float getDuration() {
        if (null == this.project) return 0;
        return ProjectCompat.getDuration(this.project);
    }

    public void seekToMillis(int position) {
        if (null == player) return;
        player.seekTo(position);
    }

    public void seekToSeconds(float position) {
        // The result is rounded, not truncated, to whole milliseconds.
        seekToMillis(Math.round(position * 1000f));
    }

    public boolean isPlaying() {
        if (null == player) return false;
        return player.isPlaying();
    }

    public int getDurationMillis() {
        if (null == this.project) return 0;
        return ProjectCompat.getDurationMillis(this.project);
    }

    public int getPositionMillis() {
        if (null == player) return 0;
        return player.getCurrentPosition();
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * The volume of the clips' own sound (0 mutes it under the music).
     */
    public void setVolume(float volume) {
        if (null == project) return;
        // The volume is written into the project's video track group, if there is one.
        TrackGroup group = ProjectCompat.getVideoTrackGroup(project);
        if (null != group) {
            group.setVolume(volume);
        }
        if (null != player) {
            // The player, if set, is told the content changed, even when no group was found.
            player.notifyContentChanged(32);
        }
    }
}
