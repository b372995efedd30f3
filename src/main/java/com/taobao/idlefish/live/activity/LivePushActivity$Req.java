package com.taobao.idlefish.live.activity;

import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 上报直播的来源（普通或鱼塘）
 */
@ApiConfig(apiName = "mtop.taobao.idle.live.source.update", apiVersion = "1.0", needLogin = true)
public class LivePushActivity$Req extends ApiProtocol<ResponseParameter> {
    public String liveId;
    public String sourceFrom;
    public String sourceId;
}
