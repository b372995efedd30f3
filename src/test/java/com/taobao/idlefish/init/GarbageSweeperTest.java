/*
 * Checks that a remote rule from a local settings file makes the sweeper delete only files that
 * match, exceed the size limit and are older than startup. The rule maps names ending in ".log" to
 * 1024 bytes. Four files cover each case: a.log (4096 B, an hour old) is deleted, b.log is only
 * 100 B, c.dat does not match, and d.log is dated an hour ahead.
 */
package com.taobao.idlefish.init;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taobao.orange.OrangeConfig;

import org.junit.After;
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
public class GarbageSweeperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears the settings path so later tests in the process do not read this rule.
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
    }

    private static File file(File dir, String name, int size, long modified) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        // Timestamps are set after writing, because writing resets them.
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void remoteRuleDeletesOnlyOversizedMatchingFilesOlderThanStartup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long old = System.currentTimeMillis() - 3600 * 1000;
        File logs = new File(app.getCacheDir(), "logs");
        logs.mkdirs();
        File bigLog = file(logs, "a.log", 4096, old);
        File smallLog = file(logs, "b.log", 100, old);
        File bigData = file(logs, "c.dat", 4096, old);
        File newLog = file(logs, "d.log", 4096, System.currentTimeMillis() + 3600 * 1000);

        File settings = folder.newFile("orange.json");
        Files.write(settings.toPath(), "{\"android_switch_high\":{\"garbage_sweeper_cfg\":\"{\\\"checkFiles\\\":{\\\".*\\\\\\\\.log\\\":1024}}\"}}"
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, settings.getAbsolutePath());
        // Returns at once if modules are already set up in this process.
        RegistryModules.setUp(app);

        GarbageSweeper.instance(app);
        long end = System.currentTimeMillis() + 5000;
        // The sweep runs asynchronously, so the main looper is pumped for up to 5 s until a.log is
        // gone.
        while (bigLog.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertFalse(bigLog.exists());
        assertTrue(smallLog.exists());
        assertTrue(bigData.exists());
        assertTrue(newLog.exists());
    }
}
