/*
 * Drives a CompositingPlayer taken from a CompositingPlayerWrap. Track changes become
 * notifyContentChanged calls with one flag bit each, videoCut also restarts playback, and
 * dataOperationChange loads a new project into the player.
 */
package com.taobao.taopai.container.edit.comprovider;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.container.edit.CompositingPlayerWrap;
import com.taobao.tixel.api.media.CompositingPlayer;

public class DefaultVideoSupply extends AbstractVideoSupply {
    private CompositingPlayerWrap playerWrap;
    private CompositingPlayer player;

    public DefaultVideoSupply(CompositingPlayerWrap playerWrap) {
        this.playerWrap = playerWrap;
        // Cached once here. The methods that use the player read this reference, except
        // dataOperationChange, which asks the wrap again.
        player = this.playerWrap.getPlayer();
    }

    @Override
    public Object getComposotor() {
        return playerWrap;
    }

    @Override
    public int maskCompare(int mask) {
        // Bitwise AND with the player's shared mask. For example, a shared mask of 6 and a mask of
        // 3 give 2; a result of 0 means no bit in common.
        return player.getShardMask() & mask;
    }

    @Override
    public void play(boolean looping) {
        player.play();
        player.setLoop(looping);
    }

    // Content-change flags passed to the player.
    @Override
    public void filterTrackChange() {
        // Flags used in this class: 1 filter, 128 effect, 32 primary audio, 16 audio, 8 sticker,
        // 64 text and 512 cut; beauty and beauty shape send none.
        player.notifyContentChanged(1);
    }

    @Override
    public void effectTrackChange() {
        player.notifyContentChanged(128);
    }

    @Override
    public void beautyTrackChange() {

    }

    @Override
    public void primaryAudioTrackChange() {
        player.notifyContentChanged(32);
    }

    @Override
    public void audioTrackChange() {
        player.notifyContentChanged(16);
    }

    @Override
    public void stickerTrackChange() {
        player.notifyContentChanged(8);
    }

    @Override
    public void textTrackChange() {
        player.notifyContentChanged(64);
    }

    @Override
    public void beautyShapeTrackChange() {

    }

    @Override
    public void videoCut() {
        player.notifyContentChanged(512);
        player.play();
    }

    @Override
    public void dataOperationChange(Project project) {
        playerWrap.getPlayer().setProject(project);

    }
}
