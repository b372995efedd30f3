// Stand-in for the analytics SDK's Ipv6Monitor: IPv6 detection results go to AppMonitor.
package com.alibaba.analytics.core.ipv6;

import com.alibaba.mtl.appmonitor.AppMonitor;

class Ipv6Monitor {
    static void commitDetectResult(boolean success, int statusCode, long timeCost) {
        if (success) {
            AppMonitor.Alarm.commitSuccess("AppMonitor", "Ipv6Detect", String.valueOf(timeCost));
        } else {
            AppMonitor.Alarm.commitFail("AppMonitor", "Ipv6Detect", String.valueOf(timeCost),
                    String.valueOf(statusCode), "detect failed");
        }
    }

    static void commitCloseByDetect(int statusCode, long timeCost) {
        AppMonitor.Counter.commit("AppMonitor", "Ipv6CloseByDetect", String.valueOf(statusCode), 1);
    }
}
