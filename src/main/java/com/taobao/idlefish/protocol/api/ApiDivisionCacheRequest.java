package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 取完整的行政区划树，用于本地缓存
 */
@ApiConfig(api = Api.mtop_taobao_idle_division_all_get)
public class ApiDivisionCacheRequest extends ApiProtocol<ApiDivisionCacheResponse> {
}
