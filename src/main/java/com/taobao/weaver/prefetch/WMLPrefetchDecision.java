/*
 * Carries a prefetch type, NOT_SUPPORTED by default, with an optional reason.
 */
package com.taobao.weaver.prefetch;

public class WMLPrefetchDecision {
  public PrefetchType prefetchType = PrefetchType.NOT_SUPPORTED;
  public String reason = null;
}
