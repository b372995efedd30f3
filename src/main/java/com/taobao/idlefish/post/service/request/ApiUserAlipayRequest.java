package com.taobao.idlefish.post.service.request;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 支付宝空间验证: whether the user's Alipay account is bound and real-name certified.
 */
@ApiConfig(api = Api.com_taobao_idle_user_alipay, needLogin = true)
public class ApiUserAlipayRequest extends ApiProtocol<ApiUserAlipayResponse> {
}
