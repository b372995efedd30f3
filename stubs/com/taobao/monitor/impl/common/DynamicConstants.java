// Stand-in for the APM SDK's switches (com.taobao.monitor.impl.common.DynamicConstants).
package com.taobao.monitor.impl.common;

public class DynamicConstants {
    /** Whether APM data is sent (the SDK's short name). */
    public static volatile boolean DS = false;
}
