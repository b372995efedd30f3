// Stand-in for the analytics SDK's listener of the IPv6 upload host ("tnet_ipv6_host", host:port).
// No host is set unless the config gives one.
package com.alibaba.analytics.core.ipv6;

import com.alibaba.analytics.core.config.SystemConfigMgr;

public class TnetIpv6HostListener implements SystemConfigMgr.IKVChangeListener {
    private volatile TnetIpv6HostPort hostPort;

    public static class TnetIpv6HostPort {
        public final String host;
        public final int port;

        public TnetIpv6HostPort(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }

    TnetIpv6HostListener() {
        SystemConfigMgr.getInstance().register("tnet_ipv6_host", this);
    }

    @Override
    public void onChange(String key, String value) {
        hostPort = null;
        if (value != null) {
            int colon = value.lastIndexOf(':');
            try {
                if (colon > 0) {
                    hostPort = new TnetIpv6HostPort(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
                }
            } catch (NumberFormatException e) {
                hostPort = null;
            }
        }
    }

    public TnetIpv6HostPort getHostPort() {
        return hostPort;
    }
}
