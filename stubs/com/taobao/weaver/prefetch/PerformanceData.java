// Stand-in for the weaver SDK's PerformanceData: timings of one prefetch (epoch milliseconds).
package com.taobao.weaver.prefetch;

public class PerformanceData {
    public long startTime;
    public long endTime;
}
