// Stand-in for the high-availability SDK's plugins (crash reporter, UT, online monitor, telescope, ...).
package com.alibaba.ha.adapter;

public enum Plugin {
    crashreporter,
    ut,
    onlineMonitor,
    telescope,
    tlog,
    apm
}
