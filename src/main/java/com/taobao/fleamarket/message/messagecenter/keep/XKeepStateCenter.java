/*
 * Throttles updates per kept state. Each update schedules at most one delivery on the main looper.
 * Updates that arrive while a delivery is pending are dropped, since that delivery covers them.
 * Delivery clears the pending flag, records the time, and hands off to the kept object when it is
 * an XMcSession.
 */
package com.taobao.fleamarket.message.messagecenter.keep;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Delivers the updates of kept states on the main thread; an {@link XMcSession} delivers itself as
 * a local notification.
 */
public class XKeepStateCenter {
    private static final XKeepStateCenter INSTANCE = new XKeepStateCenter();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static XKeepStateCenter getInstance() {
        return INSTANCE;
    }

    public XKeepState createKeepState(Object keepObject, int type, long timeoutMs, XKeepMode mode) {
        return new XKeepState(keepObject, type, timeoutMs, mode);
    }

    public void updateKeepState(final XKeepState state) {
        synchronized (state) {
            if (state.pending) {
                return;
            }
            // Delay mode always waits the full timeout. Right-now mode waits only what is left of
            // the timeout since the last delivery: with a 1000 ms timeout and a delivery 300 ms
            // ago, it waits 700 ms. Negative waits are clamped to 0 below.
            long wait = state.mode == XKeepMode.X_KEEP_MODE_DELAY ? state.timeoutMs
                    : state.lastDeliverTime + state.timeoutMs - SystemClock.uptimeMillis();
            // A right-now state that was never delivered goes out at once.
            if (state.lastDeliverTime == 0 && state.mode == XKeepMode.X_KEEP_MODE_RIGHT_NOW) {
                wait = 0;
            }
            state.pending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deliver(state);
                }
            }, Math.max(0, wait));
        }
    }

    private void deliver(XKeepState state) {
        synchronized (state) {
            state.pending = false;
            state.lastDeliverTime = SystemClock.uptimeMillis();
        }
        if (state.keepObject instanceof XMcSession) {
            ((XMcSession) state.keepObject).deliver();
        }
    }
}
