/*
 * Drives Compositors.create for the live profile under different remote settings and checks which
 * compositor class it picks. Settings are written as a JSON file whose path goes into the system
 * property OrangeConfig reads. The property is cleared after each test, so settings from one test
 * never reach another.
 */
package com.taobao.tixel.api.stage.compat;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taobao.android.alimedia.processor.DefaultEngine;
import com.taobao.orange.OrangeConfig;
import com.taobao.tixel.stage.android.LiveConfiguredCompositor;
import com.taobao.tixel.stage.android.LiveConfiguredRaceCompositor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CompositorsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private int settingsCount;

    /**
     * Wraps the given settings under a "taopai" key. The counter gives each call a new file name,
     * since TemporaryFolder.newFile fails when the file already exists, and this lets one test
     * switch settings several times.
     */
    private void configure(String taopaiSettings) throws Exception {
        File file = folder.newFile("orange" + (settingsCount++) + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("{\"taopai\":" + taopaiSettings + "}").getBytes("UTF-8"));
        }
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, file.getPath());
    }

    @After
    public void clearSettings() {
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
    }

    @Test
    public void liveProfileTakesTheRaceCompositorOnlyWhenTheConfigTurnsItOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        configure("{}");
        assertTrue(Compositors.create(context, Compositors.PROFILE_LIVE) instanceof LiveConfiguredCompositor);

        // Flag values are JSON strings, not booleans. Turning on renderRaceForLive selects the
        // race compositor and also makes it the one getCurrent returns.
        configure("{\"renderRaceForLive\":\"true\"}");
        ConfiguredCompositor race = Compositors.create(context, Compositors.PROFILE_LIVE);
        assertTrue(race instanceof LiveConfiguredRaceCompositor);
        assertSame(race, Compositors.getCurrent());

        // Setting useRaceLiveCompositorImpl to "false" overrides the race flag and gives the plain
        // live compositor again.
        configure("{\"renderRaceForLive\":\"true\",\"useRaceLiveCompositorImpl\":\"false\"}");
        assertTrue(Compositors.create(context, Compositors.PROFILE_LIVE) instanceof LiveConfiguredCompositor);
    }

    @Test
    public void otherAppsGetTheDefaultEngine() {
        Context context = RuntimeEnvironment.getApplication();
        // the profile is taken from the package name, and this app is not the live app
        assertTrue(Compositors.create(context, Compositors.PROFILE_UNSPECIFIED) instanceof DefaultEngine);
    }
}
