/*
 * Covers login through an account held in a system property, and liveness verification that
 * depends on the session. The class-level setting is present at the first boot, so the boot-time
 * test sees that account. Each test then writes a verify-token answer, launches the main activity
 * path so verification starts, logs out, and registers a recorder. The recorder turns every login
 * callback into a string in heard, and authLiveness waits for the verification SDK's outcome.
 */
package com.taobao.idlefish.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taobao.idlefish.Boot;
import com.taobao.idlefish.protocol.login.LoginInfo;
import com.taobao.idlefish.protocol.login.LoginOperation;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.callback.LoginCallBack;
import com.taobao.idlefish.protocol.rp.LivenessVerifyListener;
import com.taobao.idlefish.protocol.rp.PRPVerify;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.storage.datacenter.PDataCenter;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.ut.mini.UTAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.intf.LocalGateway;

/**
 * Signing in the local account that the setting names, and what a session opens: identity
 * verification reaches the verification SDK. The app boots with an account set, as a phone keeps
 * its login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOperationImpTest {
    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    private final List<String> heard = new ArrayList<>();

    /**
     * Used both as the login callback and as a registered listener, so one login can record two
     * entries.
     */
    private final LoginCallBack recorder = new LoginCallBack() {
        @Override
        public void onSuccess() {
            heard.add("success");
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            heard.add("failed " + errorCode);
        }

        @Override
        public void onLogout() {
            heard.add("logout");
        }
    };

    @BeforeClass
    public static void keptLogin() {
        // Boot runs once per process, because agreeAndBoot returns early after it, so the account
        // must be set before the first test boots.
        System.setProperty(LoginOperationImp.ACCOUNT_PROPERTY, "2200001:闲鱼用户");
    }

    @Before
    public void boot() throws Exception {
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getRoot().getAbsolutePath());
        // Token answer for the verify-center call made during liveness verification.
        Files.write(new File(answers.getRoot(), "mtop.verifycenter.rp.getVerifyToken@1.0.json").toPath(),
                "{\"verifyToken\":\"t1\"}".getBytes(StandardCharsets.UTF_8));
        Boot.agreeAndBoot();
        // the home screen's launch runs the interactive boot phase, which starts the verification SDK
        FishBlink.sFishBlink.onLaunchActivity(new Intent().setClassName(RuntimeEnvironment.getApplication(), FishBlink.MAIN_ACTIVITY));
        // Logging out before registering starts each test signed out, and the recorder does not
        // hear this logout.
        operation().logout(null);
        operation().registerLoginListener(recorder);
    }

    @After
    public void tearDown() {
        // Each test has a new recorder, so it is removed here to keep it from hearing the next
        // test.
        operation().unregisterLoginListener(recorder);
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
        System.clearProperty(LoginOperationImp.ACCOUNT_PROPERTY);
    }

    private static LoginOperation operation() {
        return XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation();
    }

    private static String authLiveness() {
        // Either callback adds one string; the wait ends on the first one, for at most 10 s.
        final List<String> result = new ArrayList<>();
        XModuleCenter.moduleForProtocol(PRPVerify.class).authLiveness(RuntimeEnvironment.getApplication(),
                new LivenessVerifyListener() {
                    @Override
                    public void onLivenessSuccess() {
                        result.add("verified");
                    }

                    @Override
                    public void onLivenessFailed(String msg) {
                        result.add(msg);
                    }
                });
        Boot.idleUntil(() -> !result.isEmpty());
        return result.toString();
    }

    @Test
    public void theKeptAccountReachesAnalyticsAndTheUserDbAtBoot() {
        assertEquals("2200001", UTAnalytics.getInstance().getUserId());
        assertEquals("闲鱼用户", UTAnalytics.getInstance().getUserNick());
        // The user database file is named after the signed-in id.
        assertTrue(XModuleCenter.moduleForProtocol(PDataCenter.class).userDb().getDatabase().getPath().endsWith("/user_2200001.db"));
    }

    @Test
    public void theAccountSetSignsInUntilLogout() {
        // Changed after boot; login reads the current value, so 42 replaces the boot-time account.
        System.setProperty(LoginOperationImp.ACCOUNT_PROPERTY, "42:小鱼");
        operation().login(recorder);
        LoginInfo info = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo();
        assertTrue(info.isLogin());
        assertEquals(Long.valueOf(42), info.getUserIdByLong());
        assertEquals("小鱼", info.getNick());
        // With a session, verification reaches the SDK and comes back through onLivenessFailed
        // with this message.
        assertEquals("[AUDIT_NOT:0]", authLiveness());

        operation().logout(null);
        assertFalse(info.isLogin());
        // Two successes come from the one login, one through the callback and one through the
        // listener, then a single logout.
        assertEquals("[success, success, logout]", heard.toString());
    }

    @Test
    public void withNoAccountSetNobodySignsIn() {
        // An empty value means no account, so opening the login view fails with code -1.
        System.setProperty(LoginOperationImp.ACCOUNT_PROPERTY, "");
        operation().openLoginView(RuntimeEnvironment.getApplication());
        assertFalse(XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin());
        assertEquals("[failed -1]", heard.toString());
        // Without a session, verification stops at this message.
        assertEquals("[session expired, login needed]", authLiveness());
    }
}
