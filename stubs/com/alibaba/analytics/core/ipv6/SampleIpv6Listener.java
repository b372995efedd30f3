// Stand-in for the analytics SDK's listener of the "sample_ipv6" rate (0..10000): this device is
// in the sample when its random draw is below the rate.
package com.alibaba.analytics.core.ipv6;

import com.alibaba.analytics.core.config.SystemConfigMgr;

import java.util.Random;

class SampleIpv6Listener implements SystemConfigMgr.IKVChangeListener {
    private final int draw = new Random().nextInt(10000);
    private volatile int rate = 0;

    @Override
    public void onChange(String key, String value) {
        try {
            rate = Integer.parseInt(value.trim());
        } catch (Exception e) {
            rate = 0;
        }
    }

    boolean isSampled() {
        return draw < rate;
    }
}
