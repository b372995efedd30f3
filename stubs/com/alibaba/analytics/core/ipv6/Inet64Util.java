// Stand-in for the analytics SDK's Inet64Util: the stack type of this device's addresses
// (1: IPv4 only, 2: IPv6 only, 3: both, 0: none).
package com.alibaba.analytics.core.ipv6;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

class Inet64Util {
    static int getStackType() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    if (a.isLinkLocalAddress()) {
                        continue;
                    }
                    if (a instanceof Inet6Address) {
                        v6 = true;
                    } else if (a instanceof Inet4Address) {
                        v4 = true;
                    }
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return (v4 ? 1 : 0) | (v6 ? 2 : 0);
    }
}
