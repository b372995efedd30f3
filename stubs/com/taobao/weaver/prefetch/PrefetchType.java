// Stand-in for the weaver SDK's PrefetchType: whether and how a page's data may be prefetched.
package com.taobao.weaver.prefetch;

public enum PrefetchType {
    NOT_SUPPORTED,
    SUPPORTED
}
