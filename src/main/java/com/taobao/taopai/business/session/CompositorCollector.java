/*
 * Times frame rendering in windows of about one second and hands per-phase totals to one-shot
 * listeners, while passing every CompositorStatistics callback on to the delegate first. Timing
 * only happens while a listener is registered. onBeginFrame opens a frame and stamps its start.
 * onRenderProgress adds the time since the last phase mark to that phase's slot. onEndFrame adds
 * the whole frame's duration to slot 4 and counts the frame. The window is checked at the start of
 * each frame, and reporting resets the counters. The first onEndFrame also stops the first-frame
 * tracker, once, whether or not anyone is listening.
 */
package com.taobao.taopai.business.session;

import android.os.SystemClock;

import com.taobao.taopai.tracking.CompositorStatistics;
import com.taobao.taopai.tracking.FirstFrameRenderTracker;
import com.taobao.tixel.logging.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CompositorCollector implements CompositorStatistics {

    public static final String TAG = "CompositorCollector";

    /**
     * Milliseconds summed per phase in the current window, indexed directly by the phase number
     * given to onRenderProgress, so that number must be 0 to 4. Slot 4 also receives each full
     * frame duration from onEndFrame.
     */
    private final int[] phaseTimes = new int[5];

    private boolean collecting;
    private int frameCount;

    /**
     * Lowest onBeginFrame timestamp seen; it is only ever lowered and is not reset by checkWindow.
     */
    private long earliestTime = Long.MAX_VALUE;
    private long windowStart;
    private long windowMillis = 1000;
    private long frameStart;
    private long phaseStart;

    private FirstFrameRenderTracker firstFrameTracker;
    private AtomicBoolean hasListeners = new AtomicBoolean(false);
    private List<OnCompositorCollectorListener> listeners = new CopyOnWriteArrayList<>();
    private final CompositorStatistics delegate;

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Example: windowStart 1000 and a frame beginning at 2000 give a delta of 1000, which reaches
     * windowMillis. The report then shows 1000 ms, and collecting is cleared so the next timed
     * frame opens a fresh window.
     */
    private void checkWindow(long now) {
        long deltaTime = now - windowStart;
        if( deltaTime >= windowMillis ) {
            // report
            collecting = false;
            // Reporting must come before the counters are zeroed, because reportWindow reads
            // frameCount and phaseTimes.
            reportWindow(deltaTime);

            frameCount = 0;
            for(int i = 0; i < phaseTimes.length; ++ i)
                phaseTimes[i] = 0;
        }
    }

    private void reportWindow(long time) {
        // With no completed frames nothing is reported, so the listeners stay registered and
        // hasListeners stays set.
        if(frameCount == 0)
            return;

        int phase0Time = phaseTimes[0];
        int phase1Time = phaseTimes[1];
        int phase2Time = phaseTimes[2];
        int phase3Time = phaseTimes[3];
        int phase4Time = phaseTimes[4];

        Log.debugFormat(TAG, "render: %dframes/%dms [%d %d %d %d %d]", frameCount, time, phase0Time, phase1Time, phase2Time, phase3Time, phase4Time);

        CompositorInfo compositorInfo = new CompositorInfo();
        compositorInfo.phase0Time = phase0Time;
        compositorInfo.phase1Time = phase1Time;
        compositorInfo.phase2Time = phase2Time;
        compositorInfo.phase3Time = phase3Time;
        compositorInfo.phase4Time = phase4Time;
        compositorInfo.frameCount = frameCount;
        // Listeners are one-shot. The flag is cleared and each notified listener removed after a
        // single report, so a caller must add itself again to get another window.
        hasListeners.set(false);
        for (OnCompositorCollectorListener listener : listeners) {
            listener.onCollectorComplete(compositorInfo);
            // Removing during the loop is allowed because CopyOnWriteArrayList iterates over a
            // snapshot.
            listeners.remove(listener);
        }
    }

    public CompositorCollector(CompositorStatistics delegate) {
        this.delegate = delegate;
    }

    public void addListener(OnCompositorCollectorListener listener) {
        listeners.add(listener);
        hasListeners.set(true);
    }

    public void setFirstFrameTracker(FirstFrameRenderTracker firstFrameTracker) {
        this.firstFrameTracker = firstFrameTracker;
    }

    /**
     * Set only when onBeginFrame ran with a listener present, so progress and end callbacks for a
     * frame that began before any listener was added are ignored.
     */
    private AtomicBoolean inFrame = new AtomicBoolean(false);
    private AtomicBoolean firstFrameStopped = new AtomicBoolean(false);

    @Override
    public void onBeginFrame() {
        delegate.onBeginFrame();
        if (!hasListeners.get()) {
            inFrame.set(false);
            return;
        }

        inFrame.set(true);

        long now = now();
        if(!collecting) {
            collecting = true;
            windowStart = now;
        }

        if(now < earliestTime)
            earliestTime = now;

        frameStart = now;
        phaseStart = now;

        checkWindow(now);
    }

    @Override
    public void onEndFrame() {
        delegate.onEndFrame();
        // The first end of frame marks the first-frame render as done. The flag keeps later frames
        // from calling onStop again.
        if( !firstFrameStopped.get() && firstFrameTracker != null ) {
            firstFrameTracker.onStop();
            firstFrameStopped.set(true);
        }

        if (!hasListeners.get() || !inFrame.get()) {
            return;
        }

        long now = now();

        // The elapsed time is cast to int and stored in slot 4 as the whole frame's duration, from
        // frameStart rather than the last phase mark.
        phaseTimes[4] += (int)(now-frameStart);
        ++frameCount;
    }

    @Override
    public void onRenderProgress(int phase) {
        delegate.onRenderProgress(phase);

        if (!hasListeners.get() || !inFrame.get()) {
            return;
        }

        long now = now();
        // Charges the time since the previous mark (frame start or the last phase) to this phase.
        // Example: a frame starts at 500 and phase 0 reports at 503, then phase 1 at 510, which
        // adds 3 to slot 0 and 7 to slot 1.
        phaseTimes[phase] += (int)(now-phaseStart);
        phaseStart = now;
    }


    public interface OnCompositorCollectorListener {
        void onCollectorComplete(CompositorInfo compositorInfo);
    }

    public static class CompositorInfo {
        public int phase0Time;
        public int phase1Time;
        public int phase2Time;
        public int phase3Time;
        public int phase4Time;
        public int frameCount;
    }
}
