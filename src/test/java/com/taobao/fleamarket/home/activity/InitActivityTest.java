/*
 * Drives the consent gate. Disagreeing leaves the app unauthorized, starts nothing and keeps the
 * gate open. Agreeing stores consent, creates the static FishBlink engine with its COMMON phase
 * done, starts the main activity and finishes the gate. If this test created the engine, it then
 * walks the engine through the INTERACTIVE and IDLE phases.
 */
package com.taobao.fleamarket.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.idlefish.blink.Phase;
import com.taobao.idlefish.R;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.startup.blink.FishBlink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Test
    public void bootWaitsBehindConsentGate() throws Exception {
        TaoBaoApplication app = (TaoBaoApplication) RuntimeEnvironment.getApplication();
        // Precondition: a new application starts without consent.
        assertFalse(app.authorized());
        // Blink is static: another test in this JVM may have booted it already
        boolean fresh = FishBlink.sFishBlink == null;

        InitActivity gate = Robolectric.buildActivity(InitActivity.class).setup().get();
        gate.findViewById(R.id.privacy_disagree).performClick();
        assertFalse(app.authorized());
        // The engine is only required to stay null when this test is the first to create it.
        assertTrue(!fresh || FishBlink.sFishBlink == null);
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());

        gate.findViewById(R.id.privacy_agree).performClick();
        assertTrue(app.authorized());
        // Consent is persisted under sLocalProvacyKey, used both as the preferences file name and
        // as the boolean key.
        assertTrue(app.getSharedPreferences(TaoBaoApplication.sLocalProvacyKey, Context.MODE_PRIVATE)
                .getBoolean(TaoBaoApplication.sLocalProvacyKey, false));
        assertNotNull(FishBlink.sFishBlink);
        assertTrue(FishBlink.sFishBlink.mEngine.isPhaseCompleted(Phase.COMMON.name));
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(FishBlink.MAIN_ACTIVITY, next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
        // An engine booted earlier may already have passed the later phases, so those checks would
        // prove nothing.
        if (!fresh) {
            return;
        }

        // the gate itself is no interactive screen; the home screen's launch is, and the idle
        // phase follows once it is signalled and the main thread is idle
        FishBlink blink = FishBlink.sFishBlink;
        blink.onLaunchActivity(new Intent(app, InitActivity.class));
        // Launching the gate itself must not complete INTERACTIVE.
        assertFalse(blink.mEngine.isPhaseCompleted(Phase.INTERACTIVE.name));
        blink.onLaunchActivity(next);
        assertTrue(blink.mEngine.isPhaseCompleted(Phase.INTERACTIVE.name));
        blink.canTriggerIdle();
        // Each round drains the main looper and then sleeps 100 ms. Fifty rounds give about 5
        // seconds before the assertion below fails.
        for (int i = 0; i < 50 && !blink.mEngine.isPhaseCompleted(Phase.IDLE.name); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(blink.mEngine.isPhaseCompleted(Phase.IDLE.name));
    }
}
