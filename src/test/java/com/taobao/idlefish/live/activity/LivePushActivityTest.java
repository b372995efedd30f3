/*
 * Follows the route from a plain host activity to the live push page, then starts a live
 * broadcast. A signed-in account and a local gateway answer folder are set before boot. The page
 * is built from the captured intent, its start control is clicked, and the test waits for the
 * page's log line saying the source report succeeded.
 */
package com.taobao.idlefish.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.taobao.idlefish.AppStart;
import com.taobao.idlefish.Boot;
import com.taobao.idlefish.login.LoginOperationImp;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.xmc.XModuleCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mtopsdk.mtop.intf.LocalGateway;

/**
 * The live page opened through its route by a signed-in user, as the home screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePushActivityTest {
    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @After
    public void tearDown() {
        // Both properties are read at boot or per call, so they are cleared so that other tests do
        // not inherit them.
        System.clearProperty(LoginOperationImp.ACCOUNT_PROPERTY);
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
    }

    /** Whether the live page logged that the gateway took its source report. */
    private static boolean sourceReported() {
        // Robolectric's ShadowLog keeps log calls, so success is found by prefix under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("devlog>>>")) {
            if (item.msg.startsWith("updateLiveSource success")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void routeOpensThePageAndStartingTheLiveReportsItsSource() throws Exception {
        // the signed-in user's messages are synced at boot
        Files.write(new File(answers.getRoot(), "mtop.taobao.idlemessage.region.sync.json").toPath(),
                "{\"result\":{\"success\":true}}".getBytes(StandardCharsets.UTF_8));
        // and the live's source report is taken
        Files.write(new File(answers.getRoot(), "mtop.taobao.idle.live.source.update.json").toPath(),
                "{}".getBytes(StandardCharsets.UTF_8));
        // Each mtop call is answered from the JSON file named after its API in this folder.
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getRoot().getAbsolutePath());
        // Written as id and nick separated by a colon; the login test shows 42 becoming the user
        // id.
        System.setProperty(LoginOperationImp.ACCOUNT_PROPERTY, "42:小鱼");
        Boot.agreeAndBoot();
        // The host is a bare Activity, so any started activity comes from the route.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        XModuleCenter.moduleForProtocol(PRouter.class).build("fleamarket://xyopenlive").open(home);
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the condition keeps the one
        // it returns.
        Boot.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertNotNull("the route opened nothing", started[0]);
        assertEquals(LivePushActivity.class.getName(), started[0].getComponent().getClassName());

        // Granted before the page is built, so any check at setup sees them.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LivePushActivity live = Robolectric.buildActivity(LivePushActivity.class, started[0]).setup().get();
        assertFalse(live.isFinishing());
        // The control is found by its visible text in the page's view tree.
        AppStart.find(live.getWindow().getDecorView(), "开始直播").performClick();
        Boot.idleUntil(LivePushActivityTest::sourceReported);
        assertTrue(sourceReported());
    }
}
