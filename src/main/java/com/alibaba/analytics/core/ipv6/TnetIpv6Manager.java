/*
 * Decides whether IPv6 sending may start, through a process-wide lazily created singleton holding
 * three listeners. registerListeners subscribes two of them to config-center keys. isEnable
 * combines a detect-close flag, the close switch, host/port presence, network stack type and
 * sampling. handleDetectResult reports each probe result and, on failure while enabled, switches
 * IPv6 off and sets the detect-close flag.
 */
package com.alibaba.analytics.core.ipv6;

import com.alibaba.analytics.core.config.SystemConfigMgr;

public class TnetIpv6Manager {

    public static TnetIpv6Manager instance;

    /**
     * 接收分流/关流开关
     */
    private CloseDetectIpv6Listener closeDetectListener;

    /**
     * 接收采样开关
     */
    private SampleIpv6Listener      sampleListener;



    private TnetIpv6HostListener hostListener;

    private TnetIpv6Manager() {
        closeDetectListener = new CloseDetectIpv6Listener();
        sampleListener = new SampleIpv6Listener();
        hostListener = new TnetIpv6HostListener();
    }

    public static TnetIpv6Manager getInstance() {
        // Locking on the class keeps concurrent first callers from creating two instances.
        synchronized (TnetIpv6Manager.class) {
            if (instance == null) {
                instance = new TnetIpv6Manager();
            }
            return instance;
        }
    }

    /**
     * 获取host:port，如果为空，不触发IPv6的发送工作
     */
    public TnetIpv6HostListener.TnetIpv6HostPort getHostPort() {
        return hostListener.getHostPort();
    }

    /**
     * Set only in handleDetectResult and never cleared in this class, so once true, isEnable keeps
     * returning false for this instance.
     */
    private boolean closedByDetect = false;
    private boolean ipv6Enabled = false;

    public void setIpv6Enabled(boolean enabled) {
        ipv6Enabled = enabled;
    }

    /**
     * 处理探测结果，探测失败时关闭IPv6
     */
    public void handleDetectResult(boolean success, int statusCode, long timeCost) {
        Ipv6Monitor.commitDetectResult(success, statusCode, timeCost);
        // A failure when ipv6Enabled is already false is still reported by commitDetectResult, but
        // it does not set closedByDetect or commit a close event.
        if (!success && ipv6Enabled) {
            closedByDetect = true;
            setIpv6Enabled(false);
            Ipv6Monitor.commitCloseByDetect(statusCode, timeCost);
        }
    }

    /**
     * 判断IPv6使能开关
     */
    public boolean isIpv6Enabled() {
        return ipv6Enabled;
    }

    public void registerListeners() {
        // The close-detect and sample listeners get config-center values for these keys only after
        // this call; hostListener is not registered here.
        SystemConfigMgr.getInstance().register("close_detect_ipv6", closeDetectListener);
        SystemConfigMgr.getInstance().register("sample_ipv6",
            sampleListener);
    }

    /**
     * 准备触发IPv6的发送
     *
     * @return true开始
     */
    public boolean isEnable() {
        if (closedByDetect) {//分流/关流检测
            return false;
        }
        if (closeDetectListener.isCloseDetect()) {//配置中心开关，关流
            return false;
        }
        // Checks run in order, so a missing host/port returns false before the stack type is
        // queried.
        if (getHostPort() == null) {
            return false;
        }
        // Stack type 2 enables outright, type 3 defers to sampling, and any other value disables;
        // e.g. type 3 on an unsampled device returns false.
        int userType = Inet64Util.getStackType();
        switch (userType) {
            case 2:
                return true;
            case 3:
                // 采样决定是否启用
                return sampleListener.isSampled();
            default:
                return false;
        }
    }
}
