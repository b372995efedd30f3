package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 取所有城市
 */
@ApiConfig(api = Api.mtop_taobao_idle_division_all_city)
public class ApiAllCitiesRequest extends ApiProtocol<ApiDivisionResponse> {
}
