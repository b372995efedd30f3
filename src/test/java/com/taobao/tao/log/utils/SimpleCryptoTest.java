/*
 * Checks that SimpleCrypto.encrypt changes the text, that decrypt restores it only with the same
 * seed, and that decrypt gives null for input that does not decode.
 */
package com.taobao.tao.log.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleCryptoTest {

    @Test
    public void roundTripNeedsTheSameSeed() {
        String secret = SimpleCrypto.encrypt("日志 upload token", "seed-1");
        assertNotEquals("日志 upload token", secret);
        assertEquals("日志 upload token", SimpleCrypto.decrypt(secret, "seed-1"));
        assertNotEquals("日志 upload token", SimpleCrypto.decrypt(secret, "seed-2"));
        // Input that is not a valid cipher string yields null instead of an exception.
        assertNull(SimpleCrypto.decrypt("not base64 of a cipher!", "seed-1"));
    }
}
