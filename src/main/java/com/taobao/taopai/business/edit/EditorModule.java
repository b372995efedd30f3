package com.taobao.taopai.business.edit;

import com.taobao.taopai.media.MediaPlayer2;

/**
 * A part of the editor (a feature tab) that EditorModel tells about the player and the timeline.
 */
public interface EditorModule {

    void onPlayerStateChange(MediaPlayer2 player);

    void onPrimaryCompletion();

    void onTimeChanged(MediaPlayer2 player, long positionMs);

    void onTimelineChanged();

    /**
     * The edits are about to be handed on to the next page.
     */
    void save();

    void videoCut();
}
