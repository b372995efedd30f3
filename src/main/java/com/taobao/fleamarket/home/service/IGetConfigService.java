package com.taobao.fleamarket.home.service;

import com.taobao.idlefish.protocol.net.ApiCallBack;

/**
 * 拉取客户端配置
 */
public interface IGetConfigService {
    void getFishConfig(ApiCallBack<ApiGetConfigResponse> callBack);
}
