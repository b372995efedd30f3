/*
 * Covers FishBus delivery from two directions. In one test a sticky message, live sends, filtered
 * posts and unregistering are traced through one listener. In the other, a second SocketWorker
 * sends a package that must come back to the same listener in the main process. Both tests go
 * through the PBus module, which is reached after boot.
 */
package com.taobao.idlefish.fishbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.idlefish.Boot;
import com.taobao.idlefish.protocol.notify.FishSubscriber;
import com.taobao.idlefish.protocol.notify.PBus;
import com.taobao.idlefish.xmc.XModuleCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FishBusTest {

    /**
     * onText takes unfiltered sends; onEvent takes only posts filtered as "EVENT_X", with the
     * value prefixed by "x".
     */
    public static class Listener {
        final List<String> heard = new ArrayList<>();

        @FishSubscriber
        public void onText(String text) {
            heard.add(text);
        }

        @FishSubscriber(filter = "EVENT_X")
        public void onEvent(Integer value) {
            heard.add("x" + value);
        }
    }

    @Test
    public void messagesReachTheirFilterAndStickyOnesLateReceivers() {
        Boot.agreeAndBoot();
        PBus bus = XModuleCenter.moduleForProtocol(PBus.class);
        // Sent before any listener exists; the expected list shows it still reaches the listener
        // when it registers.
        bus.transact().setSticky().send("kept");
        Listener listener = new Listener();
        bus.transact().register(listener);
        bus.transact().send("live");
        bus.transact().post("EVENT_X", 3);
        // No method has the EVENT_Y filter, so 4 is dropped.
        bus.transact().post("EVENT_Y", 4);
        bus.transact().unregister(listener);
        // Sent after unregistering, so it is not heard.
        bus.transact().send("gone");

        assertEquals("[kept, live, x3]", listener.heard.toString());
    }

    @Test
    public void anotherProcessSendsReachTheMainProcessOverItsAnnouncedSocket() throws Exception {
        Boot.agreeAndBoot();
        PBus bus = XModuleCenter.moduleForProtocol(PBus.class);
        Listener listener = new Listener();
        bus.transact().register(listener);
        SocketWorker other = new SocketWorker(FishBus.getInstance());
        FishBus.getInstance().socketWorker.updateAddress(other.getAddress());
        // Retries while the call fails, at most 101 times, 50 ms apart, about 5 s in all, and
        // rethrows the last failure.
        for (int i = 0; ; i++) {
            try {
                other.send(new FishDataPkg(5, "EVENT_X", false, 0));
                break;
            } catch (SocketWorker.CallException e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
        // Delivery is asynchronous, so this polls up to about 5 s for "x5".
        for (int i = 0; i < 100 && !listener.heard.contains("x5"); i++) {
            Thread.sleep(50);
        }

        assertTrue(listener.heard.contains("x5"));
    }
}
