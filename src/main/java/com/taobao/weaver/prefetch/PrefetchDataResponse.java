/*
 * Holds prefetched data for a request key with an expiry deadline and a use count;
 * updateExpiredTime sets the deadline, consumeUse spends a use, and hasExpired and isUsedUp report
 * whether the entry can still serve.
 */
package com.taobao.weaver.prefetch;

import java.util.Map;

public class PrefetchDataResponse {
  public String requestKey;
  public Map<String, Object> data;
  /**
   * 过期时间，单位：秒
   */
  public int ttlSeconds = 10;
  /**
   * 可使用次数，-1代表无限次
   */
  public volatile int remainingUses = 1;
  /**
   * 性能数据
   */
  public PerformanceData performanceData = null;

  /**
   * -1 means no deadline until updateExpiredTime runs with nonzero ttlSeconds; 10 gives now plus
   * 10000 ms.
   */
  private long expiredTime = -1;

  void updateExpiredTime() {
    if (ttlSeconds != 0) {
      this.expiredTime = System.currentTimeMillis() + ttlSeconds * 1000L;
    }
  }

  void consumeUse() {
    if (remainingUses != -1) {
      if (remainingUses > 0) {
        remainingUses--;
      }
    }
  }

  boolean hasExpired() {
    if (expiredTime == -1) {
      return false;
    }
    return System.currentTimeMillis() > expiredTime;
  }

  boolean isUsedUp() {
    if (remainingUses == 0) {
      return true;
    }
    return false;
  }
}
