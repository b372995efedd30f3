/*
 * Shows that annotated FWEvent methods are called in priority order for their action name, and
 * that a receiver calling done() stops the rest. Three posts are traced into one ordered list of
 * heard strings.
 */
package com.taobao.idlefish.event;

import static org.junit.Assert.assertEquals;

import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.event.fw.FWEventAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FWEventTest {
    private final List<String> heard = new ArrayList<>();

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_EnterSession)
    public void low(EventIntent intent) {
        heard.add("low:" + intent.getFirst(Long.class));
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_EnterSession, priority = 5)
    public void high(EventIntent intent) {
        heard.add("high:" + intent.getSecond(String.class));
        if ("stop".equals(intent.getSecond(String.class))) {
            intent.done();
        }
    }

    @Test
    public void annotatedReceiversGetValuesByPriorityUntilDone() {
        FWEvent.register(this);
        // Priority 5 runs first and gives "high:go", then the default-priority method gives
        // "low:7".
        FWEvent.post(this, FWEventActionKey.FWAction_On_EnterSession, 7L, "go");
        // No method listens for LeaveSession, so nothing is added.
        FWEvent.post(this, FWEventActionKey.FWAction_On_LeaveSession, 8L);
        // "stop" gives "high:stop" and done() keeps low from running, so "low:9" never appears.
        FWEvent.post(this, FWEventActionKey.FWAction_On_EnterSession, 9L, "stop");

        assertEquals("[high:go, low:7, high:stop]", heard.toString());
    }
}
