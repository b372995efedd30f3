// Stand-in for the analytics SDK's listener of the "close_detect_ipv6" switch.
package com.alibaba.analytics.core.ipv6;

import com.alibaba.analytics.core.config.SystemConfigMgr;

class CloseDetectIpv6Listener implements SystemConfigMgr.IKVChangeListener {
    private volatile boolean closeDetect = false;

    @Override
    public void onChange(String key, String value) {
        closeDetect = "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    boolean isCloseDetect() {
        return closeDetect;
    }
}
