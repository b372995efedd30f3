/*
 * Tests the URL firewall. It reads a whitelist and a blacklist from a settings file supplied
 * through OrangeConfig.SETTINGS_PROPERTY, judges URLs against them, and UrlFirewallActivity asks
 * before opening a URL. setUp writes the settings and registers modules, and tearDown clears the
 * property. preparedFirewall makes a first check and then waits until the firewall reports its
 * lists loaded, so each test starts from loaded lists.
 */
package com.taobao.idlefish.router.urlfirewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taobao.idlefish.R;
import com.taobao.idlefish.init.RegistryModules;
import com.taobao.idlefish.protocol.urljumpfirewall.PUrlFirewall;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.orange.OrangeConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UrlFirewallTest {

    /**
     * Its host is on neither list, so the tests below expect both isSafe and isUnsafe to be false
     * for it.
     */
    private static final String UNSAFE = "http://unknown.example/page?a=1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        File settings = folder.newFile("orange.json");
        // The url_safe_list value is itself a JSON string, escaped once for Java and once for the
        // outer JSON. Inside it, the whitelist holds market.example and the blacklist holds
        // evil.example.
        Files.write(settings.toPath(), ("{\"android_switch_high\":{\"url_safe_list\":"
                + "\"{\\\"whitelist\\\":[\\\"market.example\\\"],\\\"blacklist\\\":[\\\"evil.example\\\"]}\"}}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, settings.getAbsolutePath());
        app = RuntimeEnvironment.getApplication();
        // The settings property is set first, so the file is already in place when the modules are
        // registered.
        RegistryModules.setUp(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
    }

    private PUrlFirewall preparedFirewall() throws InterruptedException {
        PUrlFirewall firewall = XModuleCenter.moduleForProtocol(PUrlFirewall.class);
        // The result is discarded; this first check comes before the wait below, which relies on
        // prepared() turning true.
        firewall.isSafe("fleamarket://home");
        // Polls for up to 5 s, idling the main looper and sleeping 20 ms each round, so both
        // posted main-thread work and other threads can progress; the assertTrue after it fails
        // the test instead of running on unloaded lists.
        long deadline = System.currentTimeMillis() + 5000;
        while (!firewall.prepared() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(firewall.prepared());
        return firewall;
    }

    @Test
    public void judgesUrlsByTheRemoteLists() throws Exception {
        PUrlFirewall firewall = preparedFirewall();
        // A subdomain of a whitelisted host counts as safe, and a subdomain of a blacklisted host
        // counts as unsafe.
        assertTrue(firewall.isSafe("https://h5.market.example/item?id=1"));
        assertFalse(firewall.isSafe(UNSAFE));
        assertTrue(firewall.isUnsafe("https://www.evil.example/x"));
        assertFalse(firewall.isUnsafe(UNSAFE));
    }

    @Test
    public void blacklistSparesHostsThatOnlyEndTheSameWay() throws Exception {
        PUrlFirewall firewall = preparedFirewall();
        assertTrue(firewall.isUnsafe("https://evil.example/x"));
        // notevil.example ends with the same characters as evil.example but is neither that host
        // nor a subdomain of it, so it must not be judged unsafe.
        assertFalse(firewall.isUnsafe("https://notevil.example/x"));
    }

    @Test
    public void alertOpensTheUrlOnlyAfterConfirm() throws Exception {
        preparedFirewall();
        Intent intent = new Intent(app, UrlFirewallActivity.class).putExtra("url", UNSAFE);
        // setup() takes the activity through create, start and resume, which is where the warning
        // popup is expected to show.
        UrlFirewallActivity activity = Robolectric.buildActivity(UrlFirewallActivity.class, intent).setup().get();

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView tips = (TextView) popup.getContentView().findViewById(R.id.xy_router_autochat_tips_part1);
        // The warning text must contain the URL wrapped in parentheses.
        assertTrue(tips.getText().toString().contains("(" + UNSAFE + ")"));
        // Nothing may be opened while the popup is still waiting for an answer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        popup.getContentView().findViewById(R.id.confirm).performClick();
        // Confirming opens the URL as a plain ACTION_VIEW intent, dismisses the popup and finishes
        // the activity.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(UNSAFE, browser.getDataString());
        assertFalse(popup.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelLeavesWithoutOpening() throws Exception {
        preparedFirewall();
        Intent intent = new Intent(app, UrlFirewallActivity.class).putExtra("url", UNSAFE);
        UrlFirewallActivity activity = Robolectric.buildActivity(UrlFirewallActivity.class, intent).setup().get();

        // Cancel must finish the activity without starting any activity.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cancel).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
