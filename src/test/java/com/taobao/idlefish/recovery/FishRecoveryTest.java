/*
 * Tests how FishRecovery counts crashes and enters safe mode. Crashes go through the default
 * uncaught exception handler and are counted in the PREFS SharedPreferences under KEY_CRASHES.
 * Once SAFE_MODE_CRASHES is reached, init starts RecoveryService with the check-upgrade action,
 * and a stable run of STABLE_MILLIS resets the count. The helpers drain the recorded service
 * starts and pick out the result broadcast that RecoveryService sends.
 */
package com.taobao.idlefish.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taobao.idlefish.Boot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class FishRecoveryTest {
    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    /**
     * Each getNextStartedService call consumes one recorded intent, so this empties the queue and
     * a later call sees only services started after it.
     */
    private static List<String> startedServiceActions(Application app) {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Returns the ModelArgs of the first BROADCAST_RESULT_ACTION broadcast, or null while none has
     * been sent; this makes it usable as a polling condition.
     */
    private static ModelArgs upgradeResult(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ModelArgs.BROADCAST_RESULT_ACTION.equals(intent.getAction())) {
                return (ModelArgs) intent.getSerializableExtra(ModelArgs.RESULT_KEY);
            }
        }
        return null;
    }

    @Test
    public void repeatedCrashesStartSafeModeAndAStableRunResetsThem() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(FishRecovery.PREFS, Context.MODE_PRIVATE);
        // TaoBaoApplication's start has set up the recovery, whose handler the app's own chains to
        for (int i = 0; i < FishRecovery.SAFE_MODE_CRASHES; i++) {
            // Calls the installed handler directly, once per crash, so the counter reaches exactly
            // SAFE_MODE_CRASHES without killing the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash " + i));
        }
        assertEquals(FishRecovery.SAFE_MODE_CRASHES, prefs.getInt(FishRecovery.KEY_CRASHES, 0));
        List<String> actions = startedServiceActions(app);
        // Only the last started service is checked, so earlier starts made during the crashes do
        // not affect the assertion.
        assertEquals(ModelArgs.MODEL_ACTION_REPORT_DATA, actions.get(actions.size() - 1));

        FishRecovery.init(app);
        // With the stored count at the threshold, the first service init starts is the upgrade
        // check.
        assertEquals(ModelArgs.MODEL_ACTION_CHECK_UPGRADE, startedServiceActions(app).get(0));

        // Advancing the main looper by STABLE_MILLIS runs the delayed reset. The default of -1 in
        // the next read makes a missing key fail the check rather than pass as 0.
        ShadowLooper.idleMainLooper(FishRecovery.STABLE_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(0, prefs.getInt(FishRecovery.KEY_CRASHES, -1));
        // After the reset, init starts no service at all.
        FishRecovery.init(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void safeModesUpgradeCheckOffersTheUpdateTheServerAnswers() throws Exception {
        Files.write(new File(answers.getRoot(), "mtop.atlas.getBaseUpdateList@2.0.json").toPath(),
                "{\"data\":{\"hasAvailableUpdate\":true,\"updateInfo\":{\"version\":\"9.9.9\"}}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getRoot().getAbsolutePath());
        Boot.agreeAndBoot();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the threshold count is stored before init reads it.
        app.getSharedPreferences(FishRecovery.PREFS, Context.MODE_PRIVATE).edit().putInt(FishRecovery.KEY_CRASHES, FishRecovery.SAFE_MODE_CRASHES).commit();
        FishRecovery.init(app);
        // Runs the service with the exact intent init started, with flags 0 and start id 1, since
        // the Robolectric app records service starts but does not run the service.
        Robolectric.buildService(RecoveryService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The check finishes asynchronously, so the test polls until the result broadcast appears.
        Boot.idleUntil(() -> upgradeResult(app) != null);

        ModelArgs result = upgradeResult(app);
        assertEquals(ModelArgs.UPGRADE_ABLE, result.checkUpgradeResult);
        assertEquals("9.9.9", result.updateInfo.version);
    }
}
