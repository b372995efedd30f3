package com.taobao.idlefish.router.urlfirewall;

import android.util.Log;

import com.taobao.idlefish.protocol.xexecutor.flow.XFlow;

/**
 * 取名单出错：保留原有名单，稍后重试；等待中的跳转照常进行
 */
class UrlFirewall$1 implements XFlow.ExceptionHandler<UrlFirewall$UrlSafeData> {

    private final UrlFirewall firewall;

    UrlFirewall$1(UrlFirewall firewall) {
        this.firewall = firewall;
    }

    @Override
    public void onException(UrlFirewall$UrlSafeData data, Throwable e) {
        Log.e("UrlFirewall", "fetch url safe data failed", e);
        firewall.fetchRecorder.recordFailure();
        synchronized (firewall.lock) {
            firewall.dataPrepared = true;
            firewall.lock.notifyAll();
        }
    }
}
