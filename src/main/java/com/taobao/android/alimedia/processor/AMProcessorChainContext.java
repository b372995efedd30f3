/*
 * Carries per-call options for a processor chain, here only whether each node's processing time is
 * logged.
 */
package com.taobao.android.alimedia.processor;

public class AMProcessorChainContext {
    private final boolean profiling;

    public AMProcessorChainContext(boolean profiling) {
        this.profiling = profiling;
    }

    public boolean isProfiling()
    {
        return profiling;
    }
}
