/*
 * Checks the remote config module against a settings file written to a temporary folder. Setup
 * order matters: the file is written, its path goes into the settings property, and only then are
 * the registry modules set up, so the module reads this file. Each test looks the module up
 * through XModuleCenter and reads either a named group or the two-argument default group. tearDown
 * clears the property so that later tests do not read a deleted file.
 */
package com.taobao.android.remoteobject.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.idlefish.init.RegistryModules;
import com.taobao.idlefish.protocol.remoteconfig.ConfigFetchListener;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.orange.OrangeConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        File settings = folder.newFile("orange.json");
        // Two groups are written. android_switch holds the strings "20" and "true".
        // android_switch_high holds cfg, whose value is the escaped JSON text {"a":1}.
        Files.write(settings.toPath(), ("{\"android_switch\":{\"pageSize\":\"20\",\"newHome\":\"true\"},"
                + "\"android_switch_high\":{\"cfg\":\"{\\\"a\\\":1}\"}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, settings.getAbsolutePath());
        RegistryModules.setUp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
    }

    @Test
    public void readsValuesOfTheDefaultGroupOrTheCallersDefault() {
        PRemoteConfigs configs = XModuleCenter.moduleForProtocol(PRemoteConfigs.class);

        // The stored string "20" is expected back as the int 20, not the default 10.
        assertEquals(20, configs.getValue("pageSize", 10));
        assertTrue(configs.getValue("newHome", false));
        // When the key is absent from an existing group, the caller's default "none" comes back.
        assertEquals("none", configs.getValue("android_switch", "missing", "none"));
        assertFalse(configs.getValue("missing", false));
    }

    @Test
    public void groupsWhoseKeysJoinAlikeKeepTheirOwnValues() {
        PRemoteConfigs configs = XModuleCenter.moduleForProtocol(PRemoteConfigs.class);

        assertEquals("{\"a\":1}", configs.getValue("android_switch_high", "cfg", "none"));
        // Both reads would join to android_switch_high_cfg. This asserts that the second one still
        // misses and returns its default.
        assertEquals("none", configs.getValue("android_switch", "high_cfg", "none"));
    }

    @Test
    public void fetchTellsTheGroupKeyAndJsonOfTheValue() {
        final String[] fetched = new String[3];
        // The assertions follow with no wait, so the listener is expected to be called before
        // fetchValue returns.
        XModuleCenter.moduleForProtocol(PRemoteConfigs.class).fetchValue("android_switch_high", "cfg", null, new ConfigFetchListener() {
            @Override
            public void onConfigFetched(String ns, String key, Boolean json, String value) {
                fetched[0] = ns + "/" + key;
                fetched[1] = String.valueOf(json);
                fetched[2] = value;
            }
        });

        assertEquals("android_switch_high/cfg", fetched[0]);
        // The json flag is reported as true for a value that parses as JSON.
        assertEquals("true", fetched[1]);
        assertEquals("{\"a\":1}", fetched[2]);
    }
}
