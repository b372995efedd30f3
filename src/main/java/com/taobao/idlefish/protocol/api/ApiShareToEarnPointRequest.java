/*
 * Request for the fish pool share call that earns points, naming the shared item, the pool and the
 * kind of share as strings.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

@ApiConfig(api = Api.com_taobao_idle_score_fishpool_share)
public class ApiShareToEarnPointRequest extends ApiProtocol<ApiShareToEarnPointResponse>{
    public String itemId;
    public String fishpoolId;
    public String shareType;

}
