// Stand-in for the TLog protocol's PerformanceInfo: the cost of a method trace.
package com.taobao.android.tlog.protocol.model.reply.base;

public class PerformanceInfo {
    public Long costTime;
    public Long cpuTime;
    public Long memoryBytes;
}
