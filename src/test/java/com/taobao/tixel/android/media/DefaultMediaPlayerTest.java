/*
 * Registers a fake 3-second clip with Robolectric's media player shadow and prepares a
 * DefaultMediaPlayer on it. It then checks that asking for the position the player already stands
 * at still ends in a seek-complete callback.
 */
package com.taobao.tixel.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DefaultMediaPlayerTest {
    private static final String PATH = new File("/sdcard/clip.mp4").getAbsolutePath();

    private int seekCompletions;

    @Test
    public void seekToTheCurrentPositionCompletes() {
        // The duration is 3000 ms and the preparation delay 0, so preparation finishes on the next
        // idle of the main looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(3000, 0));
        DefaultMediaPlayer player = new DefaultMediaPlayer();
        player.setOnSeekCompleteCallback(p -> seekCompletions++);
        player.setSource(PATH);
        player.setLooping(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPrepared());

        // selectTrack must report true, and after the looper runs the queued events the callback
        // has fired exactly once.
        assertTrue(player.selectTrack(player.getCurrentPosition()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seekCompletions);
        player.close();
    }
}
