package com.taobao.idlefish.xframework.util.lazyinit.flink;

import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.xframework.util.lazyinit.ILazyInitializer;

/**
 * Runs boot nodes ahead of their phase, for a page that needs them before the phase has come:
 * each task names a node by its class and method, and Blink runs it now on the calling thread.
 */
public class FlinkInitializer implements ILazyInitializer, Runnable {

    public static class FlinkTask {
        private final Class<?> clazz;
        private final String method;

        public FlinkTask(Class<?> clazz, String method) {
            this.clazz = clazz;
            this.method = method;
        }

        String nodeName() {
            return clazz.getName() + "." + method;
        }
    }

    private final FlinkTask[] tasks;
    private volatile boolean initialized;

    public FlinkInitializer(FlinkTask[] tasks) {
        this.tasks = tasks;
    }

    @Override
    public void run() {
        for (FlinkTask task : tasks) {
            FishBlink.sFishBlink.mEngine.getNodeValue(task.nodeName());
        }
        initialized = true;
    }

    @Override
    public boolean initialized() {
        return initialized;
    }

    @Override
    public String tag() {
        StringBuilder tag = new StringBuilder("Flink");
        for (FlinkTask task : tasks) {
            tag.append(' ').append(task.nodeName());
        }
        return tag.toString();
    }
}
