/*
 * Checks that both logging facades write through the single logger set on this Log class, each
 * line as "[level, tag] message".
 */
package com.taobao.tixel.logging;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LogTest {

    /**
     * Puts back a logger on System.err after each test, so the capturing stream does not outlive
     * the test.
     */
    @After
    public void restore() {
        Log.setLogger(new StreamLogger(System.err));
    }

    @Test
    public void bothLogNamesWriteThroughTheOneLogger() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Log.setLogger(new StreamLogger(new PrintStream(bytes, true, "UTF-8")));

        com.taobao.taopai.logging.Log.debugf("Player", "seekTo(%d)", 1500);
        Log.w("Camera", "no flash");

        // Line separators are normalised so the expected text holds on any platform.
        assertEquals("[D, Player] seekTo(1500)\n[W, Camera] no flash\n",
                bytes.toString("UTF-8").replace(System.lineSeparator(), "\n"));
    }
}
