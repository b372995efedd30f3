package com.taobao.idlefish.router.urlfirewall;

import com.taobao.idlefish.protocol.xexecutor.flow.XFlow;

/**
 * 最后一步：启用新名单，通知等待名单的跳转
 */
class UrlFirewall$2 implements XFlow.Step<UrlFirewall$UrlSafeData> {

    private final UrlFirewall firewall;

    UrlFirewall$2(UrlFirewall firewall) {
        this.firewall = firewall;
    }

    @Override
    public UrlFirewall$UrlSafeData run(UrlFirewall$UrlSafeData data) throws Exception {
        firewall.safeDataRef.set(data);
        firewall.cacheValid = true;
        firewall.fetchRecorder.recordSuccess();
        synchronized (firewall.lock) {
            firewall.dataPrepared = true;
            firewall.lock.notifyAll();
        }
        return data;
    }
}
