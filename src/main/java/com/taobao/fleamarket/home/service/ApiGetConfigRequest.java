package com.taobao.fleamarket.home.service;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

@ApiConfig(api = Api.com_taobao_idle_get_config)
public class ApiGetConfigRequest extends ApiProtocol<ApiGetConfigResponse> {
}
