/*
 * Shared request settings: the ttid used when building a request, and how long preloaded results
 * stay usable.
 */
package com.taobao.android.remoteobject.easy;

/**
 * 请求的上下文配置
 */
public class ReqContextConfig {

    /** 当前使用的配置 */
    public static final ReqContextConfig latest = new ReqContextConfig();

    public String ttid;
    /** 预加载的结果多久内有效，毫秒 */
    public long preloadExpireMillis = 5 * 60 * 1000L;
}
