// Stand-in for the AppMonitor SDK's object pool (com.alibaba.appmonitor.pool.BalancedPool):
// one bounded queue per class; poll reuses or creates an instance and fills it, offer cleans it
// and keeps it for the next poll.
package com.alibaba.appmonitor.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BalancedPool {
    private static final int MAX_PER_CLASS = 20;

    private static final BalancedPool instance = new BalancedPool();

    private final Map<Class<?>, ConcurrentLinkedQueue<Reusable>> pools =
            new ConcurrentHashMap<Class<?>, ConcurrentLinkedQueue<Reusable>>();

    public static BalancedPool getInstance() {
        return instance;
    }

    /** The SDK's short name for {@link #getInstance()}. */
    public static BalancedPool a() {
        return instance;
    }

    private ConcurrentLinkedQueue<Reusable> queueOf(Class<?> clz) {
        ConcurrentLinkedQueue<Reusable> queue = pools.get(clz);
        if (queue == null) {
            synchronized (pools) {
                queue = pools.get(clz);
                if (queue == null) {
                    queue = new ConcurrentLinkedQueue<Reusable>();
                    pools.put(clz, queue);
                }
            }
        }
        return queue;
    }

    @SuppressWarnings("unchecked")
    public <T extends Reusable> T poll(Class<T> clz, Object... args) {
        T item = (T) queueOf(clz).poll();
        if (item == null) {
            try {
                java.lang.reflect.Constructor<T> constructor = clz.getDeclaredConstructor();
                constructor.setAccessible(true);
                item = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clz.getName(), e);
            }
        }
        item.fill(args);
        return item;
    }

    public <T extends Reusable> void offer(T item) {
        if (item == null) {
            return;
        }
        item.clean();
        ConcurrentLinkedQueue<Reusable> queue = queueOf(item.getClass());
        if (queue.size() >= MAX_PER_CLASS) {
            return;
        }
        for (Reusable pooled : queue) {
            // by identity: pooled maps and lists are equal whenever they are empty
            if (pooled == item) {
                return;
            }
        }
        queue.offer(item);
    }
}
