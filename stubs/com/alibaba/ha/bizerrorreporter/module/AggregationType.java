// Stand-in for the high-availability SDK's business error grouping
// (com.alibaba.ha.bizerrorreporter.module.AggregationType).
package com.alibaba.ha.bizerrorreporter.module;

public enum AggregationType {
    STACK,
    CONTENT
}
