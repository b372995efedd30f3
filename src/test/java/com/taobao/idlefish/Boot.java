package com.taobao.idlefish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.startup.process.FishProcess;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Boots the app in a test as a user's consent does: the gate opens, and Blink runs its nodes.
 */
public final class Boot {
    private Boot() {
    }

    /**
     * Once per test class: the boot's modules live as long as the process, as on a phone.
     */
    public static void agreeAndBoot() {
        if (FishBlink.sFishBlink != null) {
            return;
        }
        TaoBaoApplication app = (TaoBaoApplication) RuntimeEnvironment.getApplication();
        app.setAuthorized();
        FishBlink.prepare(app, FishProcess.getCurrent().getName());
        idle(500);
    }

    /**
     * Runs the main looper while other threads work, until the condition holds (at most 10 s).
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(20);
        }
    }

    /**
     * Runs the main looper while other threads work, for about the given time; the looper's clock
     * moves on with it, so delayed messages come due.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
