package com.taobao.idlefish.router.urlfirewall;

import android.os.SystemClock;

/**
 * 名单拉取的时间：成功后十分钟内不再拉取，失败后一分钟可以重试
 */
class UrlFirewall$FetchRecorder {

    static final long REFETCH_GAP = 10 * 60 * 1000L;
    static final long RETRY_GAP = 60 * 1000L;

    private long lastSuccess = -1;
    private long lastFailure = -1;

    synchronized boolean shouldRefetch() {
        long now = SystemClock.elapsedRealtime();
        if (lastSuccess >= 0 && now - lastSuccess < REFETCH_GAP) {
            return false;
        }
        return lastFailure < 0 || now - lastFailure >= RETRY_GAP;
    }

    synchronized void recordSuccess() {
        lastSuccess = SystemClock.elapsedRealtime();
        lastFailure = -1;
    }

    synchronized void recordFailure() {
        lastFailure = SystemClock.elapsedRealtime();
    }
}
