/*
 * Plays one audio url at a time through a single MediaPlayer held in player, shared by the whole
 * app through INSTANCE. play releases any earlier player, prepares the new one asynchronously and
 * starts it once it is prepared. Completion goes through stop and errors through release, and each
 * step reports to the one registered listener. play and stop are synchronized on the instance,
 * while the prepared, completion and error callbacks come from MediaPlayer.
 */
package com.taobao.fleamarket.message.view.chatvoice;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one voice message at a time with the platform's MediaPlayer; the listener hears when it
 * starts, stops (finished or stopped) or fails.
 */
public class NewImAudioPlayManger {
    private static final NewImAudioPlayManger INSTANCE = new NewImAudioPlayManger();

    private MediaPlayer player;
    private AudioPlayDialogListener listener;

    public static NewImAudioPlayManger getInstance() {
        return INSTANCE;
    }

    public void setListener(AudioPlayDialogListener listener) {
        this.listener = listener;
    }

    public synchronized void play(String url) {
        // Releasing first lets a second play call cut off the message still playing, without
        // calling onStop.
        release();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                p.start();
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                stop();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                release();
                if (listener != null) {
                    listener.onError();
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("NewImAudioPlayManger", "play " + url + " failed", e);
            release();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public synchronized void stop() {
        // onStop fires only when a player existed, so stop on an idle manager stays silent.
        boolean wasPlaying = player != null;
        release();
        if (wasPlaying && listener != null) {
            listener.onStop();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public interface AudioPlayDialogListener {
        void onStart();

        void onStop();

        void onError();
    }
}
