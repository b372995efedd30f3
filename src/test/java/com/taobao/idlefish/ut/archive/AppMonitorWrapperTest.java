/*
 * Tests AppMonitorWrapper against the AppMonitor records. Registering an event with a measure
 * range and a dimension default makes the metric findable, commits outside the range are dropped,
 * and counter commits add up per event and argument.
 */
package com.taobao.idlefish.ut.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.appmonitor.model.Metric;
import com.alibaba.appmonitor.model.MetricRepo;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.idlefish.protocol.tbs.AppMonitorEvent;
import com.taobao.idlefish.protocol.tbs.PAppMonitor.ValueType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorWrapperTest {

    @Test
    public void registeredMetricIsFoundAndTakesOnlyValidCommits() {
        // The wrapper is built directly here, with no booting or module registration.
        AppMonitorWrapper monitor = new AppMonitorWrapper();
        Map<ValueType, Double> range = new HashMap<ValueType, Double>();
        range.put(ValueType.MIN_VALUE, 0.0);
        range.put(ValueType.MAX_VALUE, 100.0);
        Map<ValueType, String> page = new HashMap<ValueType, String>();
        page.put(ValueType.DEFAULT_VALUE, "home");
        // Registers LOGIN with measure cost limited to 0 to 100 and dimension page defaulting to
        // "home".
        monitor.statRegister(AppMonitorEvent.LOGIN, Collections.singletonMap("cost", range),
                Collections.singletonMap("page", page));

        // LOGIN is found under module "Login" and point "login"; an unregistered point in the same
        // module gives null.
        Metric metric = MetricRepo.getInstance().find("Login", "login");
        assertNotNull(metric);
        assertEquals("cost", metric.getMeasureSet().getMeasures().get(0).name);
        assertNull(MetricRepo.getInstance().find("Login", "other"));

        // Commits are counted relative to the size before this test, so commits left by earlier
        // tests do not matter.
        int before = AppMonitor.getCommits().size();
        monitor.statCommit(AppMonitorEvent.LOGIN, 42);
        monitor.statCommit(AppMonitorEvent.LOGIN, 420);   // out of range: dropped
        List<AppMonitor.Commit> commits = AppMonitor.getCommits();
        assertEquals(before + 1, commits.size());
        AppMonitor.Commit commit = commits.get(commits.size() - 1);
        assertEquals(42.0, commit.measures.get("cost"), 0);
        assertEquals("home", commit.dimensions.get("page"));   // the dimension's default
    }

    @Test
    public void countersAddUp() {
        AppMonitorWrapper monitor = new AppMonitorWrapper();
        // Two commits of 1 and 2 under the same event and argument give a value of 1 + 2 = 3.0 and
        // a count of 2.
        monitor.counterCommit(AppMonitorEvent.LOGOUT, "manual", 1);
        monitor.counterCommit(AppMonitorEvent.LOGOUT, "manual", 2);
        assertEquals(3.0, AppMonitor.Counter.get("Logout", "logout", "manual").value, 0);
        assertEquals(2, AppMonitor.Counter.get("Logout", "logout", "manual").count);
    }
}
