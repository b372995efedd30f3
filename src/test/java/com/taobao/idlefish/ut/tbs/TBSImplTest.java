/*
 * Tests that page tracking and click tracking reach the UT tracker with their page names and spm
 * values. The test clears the tracker's sent logs and registers modules. It then enters the
 * @PageUt-annotated page, clicks a control and leaves the page, and looks up each log by EVENTID.
 */
package com.taobao.idlefish.ut.tbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.taobao.idlefish.init.RegistryModules;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.tbs.PageUt;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TBSImplTest {

    /**
     * Per the asserts, pageName Demo becomes the page name Page_xyDemo, and spmb b1 becomes the b
     * part of a2170.b1.0.0.
     */
    @PageUt(pageName = "Demo", spmb = "b1")
    public static class DemoActivity extends Activity {
    }

    /**
     * Returns the first log whose EVENTID equals eventId, or null when there is none.
     */
    private static Map<String, String> find(List<Map<String, String>> logs, String eventId) {
        for (Map<String, String> log : logs) {
            if (eventId.equals(log.get("EVENTID"))) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void pageViewAndClickReachUtWithTheirSpm() {
        UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
        // Cleared first so the lookups below see only logs sent by this test.
        tracker.clearSentLogs();
        RegistryModules.setUp(RuntimeEnvironment.getApplication());
        PTBS tbs = XModuleCenter.moduleForProtocol(PTBS.class);
        // The activity is built without setup(), so it is never taken through its lifecycle;
        // tracking here comes only from the explicit enterActivity and leaveActivity calls.
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).get();

        tbs.enterActivity(activity);
        assertEquals("Page_xyDemo", tbs.getCurrentPageName());
        assertEquals("a2170.b1.0.0", tbs.getCurrentPageSpm());
        // Clicking Share from page Page_xyDemo yields ARG1 Page_xyDemo_Button-Share and spm
        // a2170.b1.share.1, with the control name lowercased in the spm.
        tbs.ctrlClicked("Share", null, null);
        tbs.leaveActivity(activity);

        List<Map<String, String>> logs = tracker.getSentLogs();
        // The log with EVENTID 2101 is checked as the click and the one with 2001 as the page
        // view; both must carry the page name Page_xyDemo.
        Map<String, String> click = find(logs, "2101");
        assertNotNull(click);
        assertEquals("Page_xyDemo", click.get("PAGE"));
        assertEquals("Page_xyDemo_Button-Share", click.get("ARG1"));
        assertEquals("a2170.b1.share.1", click.get("spm"));
        Map<String, String> pageView = find(logs, "2001");
        assertNotNull(pageView);
        assertEquals("Page_xyDemo", pageView.get("PAGE"));
        assertEquals("a2170.b1.0.0", pageView.get("spm-cnt"));
        // the click's spm is handed to the next page as its spm-url
        assertEquals("a2170.b1.share.1", tbs.getCacheSpmUrl());
    }
}
