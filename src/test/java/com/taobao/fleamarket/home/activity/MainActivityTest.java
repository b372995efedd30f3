/*
 * Exercises the home activity after a boot through the consent gate. It covers tab switching, deep
 * links passed as intent data, the router's pre-interrupter hook and a forwarded media link. boot
 * must run first in each test, because openLink starts the home directly and relies on consent
 * already being given. waitForStart polls for the next started activity, since some routes finish
 * only after posted work has run.
 */
package com.taobao.fleamarket.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.taobao.fleamarket.session.ui.NewMessageListFragment;
import com.taobao.idlefish.R;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.protocol.nav.IPreRouterInterrupter;
import com.taobao.idlefish.protocol.nav.IRouteRequest;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.taopai.business.workflow.WorkflowLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TaoBaoApplication.class)
public class MainActivityTest {

    /** The user agrees at the boot's consent screen, which then opens the home. */
    private MainActivity boot() {
        InitActivity gate = Robolectric.buildActivity(InitActivity.class).setup().get();
        gate.findViewById(R.id.privacy_agree).performClick();
        // The home is built from the exact intent the gate started, so it receives whatever the
        // gate put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        // Drains posted main-thread work so the screen is settled before tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the home (after the boot) with a link, as a link from outside would. */
    private MainActivity openLink(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(link));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns null when nothing starts before the deadline. With 1000 ms, that is at most about 50
     * rounds of idling plus a 20 ms sleep.
     */
    private Intent waitForStart(MainActivity main, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(main).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void opensOnHomeTabAndSwitchesTabs() {
        MainActivity main = boot();
        assertEquals(MainActivity.HOME_ITEM_INDEX, main.getCurrentViewPageItem());
        assertNotNull(main.findViewById(R.id.main_navigate_viewpager));

        main.findViewById(R.id.main_tab_fishpond).performClick();
        assertEquals(MainActivity.CITY_ITEM_INDEX, main.getCurrentViewPageItem());
        main.findViewById(R.id.main_tab_message).performClick();
        // The message tab's fragment is added through posted work, so the looper is drained before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.MESSAGE_ITEM_INDEX, main.getCurrentViewPageItem());
        // On failure, the message lists the fragments that are present.
        assertTrue(main.getSupportFragmentManager().getFragments().toString(),
                containsAdded(main, NewMessageListFragment.class));
        main.findViewById(R.id.main_tab_mine).performClick();
        assertEquals(MainActivity.PERSON_ITEM_INDEX, main.getCurrentViewPageItem());
    }

    /**
     * Returns true only for an instance of cls that is also attached. The fragment list can hold
     * entries that are no longer added.
     */
    private static boolean containsAdded(MainActivity main, Class<?> cls) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deepLinksOpenTheirPageAndTransferMoneyIsRefused() throws Exception {
        boot();
        assertEquals(MainActivity.MESSAGE_ITEM_INDEX, openLink("fleamarket://message").getCurrentViewPageItem());
        assertEquals(MainActivity.CITY_ITEM_INDEX, openLink("fleamarket://show_fishpond").getCurrentViewPageItem());

        final List<String> routed = new ArrayList<>();
        // Both checks return false, so the hook only records URLs and never blocks a route.
        XModuleCenter.moduleForProtocol(PRouter.class).registerPreInterrupter("test", new IPreRouterInterrupter() {
            @Override
            public boolean checkInterrupt(Context context, Intent rawIntentData) {
                return false;
            }

            @Override
            public boolean checkInterrupt(Context context, String targetUrl, IRouteRequest request) {
                // Every URL that reaches this check is recorded, to be compared after the links
                // below.
                routed.add(targetUrl);
                return false;
            }
        });
        // not on the firewall's white list: handed to the system browser
        Intent browser = waitForStart(openLink("http://unknown.example/page"), 5000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://unknown.example/page", browser.getDataString());

        // The transfer link must start no activity within one second.
        assertNull(waitForStart(openLink("fleamarket://transfermoney?amount=100"), 1000));
        // Only the http link reached the interrupter; the transfer link never got that far.
        assertEquals(Collections.singletonList("http://unknown.example/page"), routed);
        // Removed under the same name "test" it was registered with.
        XModuleCenter.moduleForProtocol(PRouter.class).unRegisterPreInterrupter("test");
    }

    @Test
    public void forwardedMediaLinkOpensTheMediaEntry() throws Exception {
        boot();
        // The forwarded URL is encoded so that its own query string stays inside the forward_url
        // value.
        Intent entry = waitForStart(openLink("fleamarket://home?forward_url="
                + Uri.encode("http://h5.m.taobao.com/taopai/capture.html?biz_scene=idlefish_publish")), 5000);
        // The started intent is resolved through the package manager, which also covers an
        // implicit intent, and its target is compared.
        assertEquals(WorkflowLauncherActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(entry, 0).activityInfo.name);
    }
}
