/*
 * Request for the share draw call, where the action field selects which step to run.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

@ApiConfig(api = Api.mtop_taobao_idle_share_draw)
public class ApiShareDrawRequest extends ApiProtocol<ApiShareDrawResponse>{
    public static final String ACTION_QUERY_BANNER = "1";
    public static final String ACTION_LOTTERY_PARAM = "3";
    public static final String ACTION_CONSUME_LOTTERY = "4";

    /**
     * Set to one of the ACTION_ constants above, which are digit strings rather than numbers;
     * nothing here checks the value, and it starts null.
     */
    public String action;
}
