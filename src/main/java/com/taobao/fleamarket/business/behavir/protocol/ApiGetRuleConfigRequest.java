package com.taobao.fleamarket.business.behavir.protocol;

import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 获取 BehaviR 埋点规则与 MTOP 过滤规则（全量）
 */
@ApiConfig(apiName = "mtop.taobao.idle.behavir.rule.get", apiVersion = "1.0")
public class ApiGetRuleConfigRequest extends ApiProtocol<ApiGetRuleConfigResponse> {
}
