/*
 * Drives the simple media player against Robolectric's shadow player for a 3000 ms clip, covering
 * playback, seeking, a seek while paused, and looping. Each test starts the player through start,
 * which routes progress and completion callbacks into this instance's fields. Playback is then
 * moved along by advancing the main looper's clock with idleFor.
 */
package com.taobao.taopai.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleMediaPlayerTest {
    private static final String PATH = new File("/sdcard/clip.mp4").getAbsolutePath();

    private final List<Integer> progress = new ArrayList<>();
    private int completions;

    @Before
    public void registerMedia() {
        // MediaInfo gives the clip 3000 ms of duration and no preparation delay, so it is prepared
        // on the first idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Callbacks and loop are set before setSource, and the looper is idled once, so the player is
     * prepared and playing when start returns.
     */
    private SimpleMediaPlayer start(boolean loop) {
        SimpleMediaPlayer player = new SimpleMediaPlayer();
        player.setOnProgressCallback((p, position) -> progress.add(position));
        player.setOnCompletionCallback(p -> completions++);
        player.setLoop(loop);
        player.setSource(PATH);
        // active, then playing
        player.setLooping(true);
        player.setTargetPlaying(true);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void playsAndSeeks() {
        SimpleMediaPlayer player = start(false);
        assertTrue(player.isPrepared());
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getDuration());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second of looper time moves playback to 500.
        assertEquals(500, player.getCurrentPosition());

        // selectTrack with 2000 returns true, and the position reads 2000 once the looper has
        // idled.
        assertTrue(player.selectTrack(2000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, player.getCurrentPosition());

        // From 2000, another 1500 ms reaches the 3000 ms end; with loop off, playback stops and
        // completion fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(player.isPlaying());
        assertTrue(player.isCompleted());
        assertEquals(1, completions);
        player.close();
    }

    @Test
    public void aSeekToThePausedPositionCompletes() {
        SimpleMediaPlayer player = start(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The player is paused at 500 before the seek to that same position.
        player.setTargetPlaying(false);
        shadowOf(Looper.getMainLooper()).idle();
        int[] seeks = new int[1];
        player.setOnSeekCompleteCallback(p -> seeks[0]++);

        // Seeking to the current position still fires the seek-complete callback, exactly once.
        assertTrue(player.selectTrack(player.getCurrentPosition()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seeks[0]);
        player.close();
    }

    @Test
    public void loopsBackToTheStart() {
        SimpleMediaPlayer player = start(true);
        // 3500 ms runs past the 3000 ms end; with loop on, progress reported 3000 and the position
        // wrapped below it while playback went on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(player.isPlaying());
        assertTrue(progress.contains(3000));
        assertTrue(player.getCurrentPosition() < 3000);
        player.close();
    }
}
