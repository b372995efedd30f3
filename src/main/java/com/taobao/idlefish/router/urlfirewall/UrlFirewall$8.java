package com.taobao.idlefish.router.urlfirewall;

import android.os.SystemClock;

import com.taobao.idlefish.protocol.urljumpfirewall.PUrlFirewall;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 在后台等名单准备好，最多等delay毫秒，然后在主线程执行；
 * 是UrlFirewallRequestCallback时按是否准备好回调成功或失败
 */
class UrlFirewall$8 implements Runnable {

    private static final long POLL_INTERVAL = 50;

    private final UrlFirewall firewall;
    private final Runnable runnable;
    private final long delay;

    UrlFirewall$8(UrlFirewall firewall, Runnable runnable, long delay) {
        this.firewall = firewall;
        this.runnable = runnable;
        this.delay = delay;
    }

    @Override
    public void run() {
        long deadline = SystemClock.elapsedRealtime() + delay;
        synchronized (firewall.lock) {
            while (!firewall.dataPrepared && SystemClock.elapsedRealtime() < deadline) {
                try {
                    firewall.lock.wait(POLL_INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        final boolean prepared = firewall.dataPrepared;
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUI(new Runnable() {
            @Override
            public void run() {
                if (runnable instanceof PUrlFirewall.UrlFirewallRequestCallback) {
                    PUrlFirewall.UrlFirewallRequestCallback callback = (PUrlFirewall.UrlFirewallRequestCallback) runnable;
                    if (prepared) {
                        callback.onActionSuccess(true, true);
                    } else {
                        callback.onFail("url firewall data not prepared in " + delay + "ms", null);
                    }
                } else {
                    runnable.run();
                }
            }
        });
    }
}
