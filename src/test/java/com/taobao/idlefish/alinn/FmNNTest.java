/*
 * Checks that a compute-complete broadcast carrying a result map reaches the FMNN receiver
 * registered under the name used in the broadcast's data URI. After boot, the test registers a
 * receiver as "rec", sends the broadcast to its own package, and pumps the main looper until the
 * receiver stores the map.
 */
package com.taobao.idlefish.alinn;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.taobao.idlefish.Boot;
import com.taobao.idlefish.protocol.fmnn.FMNNReceiver;
import com.taobao.idlefish.protocol.fmnn.PFMNN;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.tmall.android.dai.DAIConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FmNNTest {

    /**
     * Receivers are registered as Android 14 checks them for an app of this target SDK.
     */
    @Test
    public void computeResultReachesTheReceiverOfItsName() {
        // Set before the boot, so receivers registered during boot are checked for their export
        // flags.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        Boot.agreeAndBoot();
        // A one-slot array lets the anonymous receiver hand its result back to the test.
        final HashMap<?, ?>[] got = new HashMap[1];
        XModuleCenter.moduleForProtocol(PFMNN.class).register("rec", new FMNNReceiver() {
            public void onReceive(HashMap<String, Object> scores) { got[0] = scores; }
            public void onError(int errorCode) { }
        });
        HashMap<String, Object> scores = new HashMap<>();
        scores.put("score", 0.9);
        Application app = XModuleCenter.getApplication();
        // The URI's "rec" matches the name registered above, and the package is set so the
        // broadcast stays in this app.
        app.sendBroadcast(new Intent("com.tmall.android.dai.intent.action.COMPUTE_COMPLETE", Uri.parse("DAI_rec:1"))
                .setPackage(app.getPackageName()).putExtra(DAIConstant.DAI_INTENT_EXTRA_RESULT, scores));
        Boot.idleUntil(() -> got[0] != null);

        assertEquals(scores, got[0]);
    }
}
