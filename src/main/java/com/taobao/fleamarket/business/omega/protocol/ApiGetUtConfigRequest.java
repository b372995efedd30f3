package com.taobao.fleamarket.business.omega.protocol;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 获取需要做数据采集的 UT 配置
 */
@ApiConfig(api = Api.com_taobao_idle_get_ut_config)
public class ApiGetUtConfigRequest extends ApiProtocol<ApiGetUtConfigResponse> {
}
