/*
 * Checks an executor and its activity-bound queues under Robolectric. runAll's tasks are awaited
 * through a latch, because they may finish on threads other than the test's. The runOnUI work is
 * observed only after the main looper is drained. A queue obtained after bindActivity drops a
 * delayed task once the scheduler singleton is told that activity was destroyed. The add helper
 * builds the logging tasks that both cases share.
 */
package com.taobao.idlefish.xexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.protocol.xexecutor.XQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class XExecutorTest {

    /**
     * Builds a task that appends s to the shared log and then counts down the latch, so a test
     * that returns from await knows the append already happened.
     */
    private static Runnable add(final List<String> log, final String s, final CountDownLatch done) {
        return new Runnable() {
            @Override
            public void run() {
                log.add(s);
                done.countDown();
            }
        };
    }

    @Test
    public void runAllEndsAfterEveryTaskAndUiWorkRunsOnMainThread() throws Exception {
        final PExecutor executor = new XExecutor();
        // CopyOnWriteArrayList, because tasks may append from threads other than the test's own.
        final List<String> log = new CopyOnWriteArrayList<>();
        // One count per task passed to runAll, so await returns true only after all three have
        // logged.
        final CountDownLatch tasks = new CountDownLatch(3);
        final CountDownLatch after = new CountDownLatch(1);
        executor.runAll(add(log, "a", tasks), add(log, "b", tasks), add(log, "c", tasks));
        assertTrue(tasks.await(5, TimeUnit.SECONDS));

        final Thread[] uiThread = new Thread[1];
        executor.runOnUI(new Runnable() {
            @Override
            public void run() {
                uiThread[0] = Thread.currentThread();
            }
        });
        // Runs what is queued on the main looper, so the UI runnable has recorded its thread
        // before the asserts read uiThread[0].
        ShadowLooper.idleMainLooper();
        assertEquals(3, log.size());
        assertEquals(android.os.Looper.getMainLooper().getThread(), uiThread[0]);
    }

    @Test
    public void queueOfADestroyedActivityDropsItsWaitingTasks() throws Exception {
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        XQueue queue = new XExecutor().bindActivity(page.get()).getQueue("net");
        final List<String> log = new CopyOnWriteArrayList<>();
        queue.postDelayed(add(log, "late", new CountDownLatch(1)), 300);
        // The destroy callback goes straight to the scheduler while the 300 ms task is still
        // waiting; the 600 ms sleep is twice that delay, so an empty log means dropped rather than
        // late.
        XScheduler.getInstance().onActivityDestroyed(page.get());
        Thread.sleep(600);
        assertTrue(log.isEmpty());
    }
}
