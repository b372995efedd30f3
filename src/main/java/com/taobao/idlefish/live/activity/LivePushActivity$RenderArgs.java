package com.taobao.idlefish.live.activity;

import java.util.Map;

/**
 * 弹层页面的参数
 */
public class LivePushActivity$RenderArgs {
    public Map<String, Object> opts;
}
