/*
 * Tests the global key-value store reached through PKV. The default store and the PRIVATE-mode
 * store are kept apart, and objects round-trip as JSON.
 */
package com.taobao.idlefish.storage.fishkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taobao.idlefish.Boot;
import com.taobao.idlefish.protocol.fishkv.IFishKV;
import com.taobao.idlefish.protocol.fishkv.PKV;
import com.taobao.idlefish.xmc.XModuleCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FishKVTest {

    /**
     * Public fields and a public no-argument constructor let the object be written as JSON and
     * rebuilt by getObject.
     */
    public static class Point {
        public int x;
        public String name;
    }

    @Test
    public void valuesAreKeptPerModeAndObjectsAsJson() {
        Boot.agreeAndBoot();
        PKV kv = XModuleCenter.moduleForProtocol(PKV.class);
        IFishKV shared = kv.getGlobalKV();
        // The PRIVATE store must not see entries written to the default store, which the null and
        // -1 defaults below prove.
        IFishKV own = kv.getGlobalKV(PKV.Mode.PRIVATE);
        Point point = new Point();
        point.x = 3;
        point.name = "p";
        shared.putObject("point", point);
        shared.putLong("n", 5);

        Point back = shared.getObject("point", Point.class);
        assertEquals(3, back.x);
        assertEquals("p", back.name);
        // putLong of 5 reads back as 5; the 0 default would show if the key were missing.
        assertEquals(5, shared.getLong("n", 0));
        assertNull(own.getObject("point", Point.class));
        assertEquals(-1, own.getLong("n", -1));
    }
}
