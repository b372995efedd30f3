package com.taobao.idlefish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.startup.process.FishProcess;

import org.robolectric.RuntimeEnvironment;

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
     * Runs the main looper while other threads work, for about the given time.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
