package com.taobao.idlefish.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FishRecoveryTest {

    private static List<String> startedServiceActions(Application app) {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void repeatedCrashesStartSafeModeAndAStableRunResetsThem() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(FishRecovery.PREFS, Context.MODE_PRIVATE);
        // TaoBaoApplication's start has set up the recovery, whose handler the app's own chains to
        for (int i = 0; i < FishRecovery.SAFE_MODE_CRASHES; i++) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash " + i));
        }
        assertEquals(FishRecovery.SAFE_MODE_CRASHES, prefs.getInt(FishRecovery.KEY_CRASHES, 0));
        List<String> actions = startedServiceActions(app);
        assertEquals(ModelArgs.MODEL_ACTION_REPORT_DATA, actions.get(actions.size() - 1));

        FishRecovery.init(app);
        assertEquals(ModelArgs.MODEL_ACTION_CHECK_UPGRADE, startedServiceActions(app).get(0));

        ShadowLooper.idleMainLooper(FishRecovery.STABLE_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(0, prefs.getInt(FishRecovery.KEY_CRASHES, -1));
        FishRecovery.init(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
