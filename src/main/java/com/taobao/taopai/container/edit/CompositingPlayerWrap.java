/*
 * Wraps one CompositingPlayer and turns each of its three single callbacks, for state change,
 * completion and progress, into a set of listeners. The constructor installs forwarders on the
 * player, and each forwarder hands the event to a dispatch method. That method walks the matching
 * HashSet under that set's lock and calls every non-null listener, ignoring any exception a
 * listener throws. getPlayer exposes the raw player for commands.
 */
package com.taobao.taopai.container.edit;

import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.tixel.api.media.CompositingPlayer;

import java.util.HashSet;

public final class CompositingPlayerWrap {
    private final CompositingPlayer player;
    private final HashSet<MediaPlayer2.OnStateChangedCallback> stateChangedCallbacks;
    private final HashSet<MediaPlayer2.OnCompletionCallback> completionCallbacks;
    private final HashSet<MediaPlayer2.OnProgressCalback> progressCallbacks;

    /**
     * The sets are created before the forwarders are installed, so an event fired during setup
     * finds empty sets rather than null.
     */
    public CompositingPlayerWrap(CompositingPlayer player) {
        this.stateChangedCallbacks = new HashSet<>();
        this.completionCallbacks = new HashSet<>();
        this.progressCallbacks = new HashSet<>();
        this.player = player;
        this.player.setShardMask(-196609);
        this.player.setOnStateChangedCallback(this::onStateChangedForwarded);
        this.player.setOnCompletionCallback(this::onCompletionForwarded);
        this.player.setOnProgressCallback(this::onProgressForwarded);
    }

    /**
     * Each dispatch holds the set's lock for the whole walk, so adds and removes from other
     * threads wait until it ends. A listener that adds or removes a listener of the same kind
     * during the walk makes the iterator throw outside the try block. Exceptions thrown by a
     * listener are swallowed so the remaining listeners still run. HashSet gives no fixed call
     * order.
     */
    private void dispatchProgress(final MediaPlayer2 player, final int position) {
        synchronized (progressCallbacks) {
            for (MediaPlayer2.OnProgressCalback callback : progressCallbacks) {
                if (callback != null) {
                    try {
                        callback.onProgress(player, position);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    private void dispatchCompletion(final MediaPlayer2 player) {
        synchronized (completionCallbacks) {
            for (MediaPlayer2.OnCompletionCallback callback : completionCallbacks) {
                if (callback != null) {
                    try {
                        callback.onCompletion(player);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    private void dispatchStateChanged(MediaPlayer2 mp, int oldState, int newState) {
        synchronized (stateChangedCallbacks) {
            for (MediaPlayer2.OnStateChangedCallback callback : stateChangedCallbacks) {
                if (callback != null) {
                    try {
                        callback.onStateChanged(mp, oldState, newState);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Returns the wrapped player; its callbacks stay bound to this wrapper's forwarders.
     */
    public final CompositingPlayer getPlayer() {
        return player;
    }

    /**
     * A null listener is ignored. Because a HashSet stores each listener once, adding the same one
     * twice delivers each event to it only once.
     */
    public final void addCompletionCallback(MediaPlayer2.OnCompletionCallback callback) {
        if (callback != null) {
            synchronized (completionCallbacks) {
                completionCallbacks.add(callback);
            }
        }
    }

    public final void addProgressCallback(MediaPlayer2.OnProgressCalback callback) {
        if (callback != null) {
            synchronized (progressCallbacks) {
                progressCallbacks.add(callback);
            }
        }
    }

    public final void addStateChangedCallback(MediaPlayer2.OnStateChangedCallback callback) {
        if (callback != null) {
            synchronized (stateChangedCallbacks) {
                stateChangedCallbacks.add(callback);
            }
        }
    }

    /**
     * Removing a listener that was never added, or a null one, does nothing.
     */
    public final void removeCompletionCallback(MediaPlayer2.OnCompletionCallback callback) {
        if (callback != null) {
            synchronized (completionCallbacks) {
                completionCallbacks.remove(callback);
            }
        }
    }

    public final void removeProgressCallback(MediaPlayer2.OnProgressCalback callback) {
        if (callback != null) {
            synchronized (progressCallbacks) {
                progressCallbacks.remove(callback);
            }
        }
    }

    public final void removeStateChangedCallback(MediaPlayer2.OnStateChangedCallback callback) {
        if (callback != null) {
            synchronized (stateChangedCallbacks) {
                stateChangedCallbacks.remove(callback);
            }
        }
    }


    /**
     * These package-private targets are bound as method references in the constructor, and each
     * one only delegates to its dispatch method.
     */
    final void onProgressForwarded(final MediaPlayer2 player, final int position) {
        dispatchProgress(player, position);
    }

    final void onCompletionForwarded(final MediaPlayer2 player) {
        dispatchCompletion(player);
    }

    final void onStateChangedForwarded(MediaPlayer2 mp, int oldState, int newState) {
        dispatchStateChanged(mp, oldState, newState);
    }
}
