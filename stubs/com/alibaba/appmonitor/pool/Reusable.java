// Stand-in for the AppMonitor SDK's pooled-object contract (com.alibaba.appmonitor.pool.Reusable).
package com.alibaba.appmonitor.pool;

public interface Reusable {

    /** Resets the object before it goes back to the pool. */
    void clean();

    /** Sets the object up for one more use with the arguments given to BalancedPool.poll. */
    void fill(Object... args);
}
