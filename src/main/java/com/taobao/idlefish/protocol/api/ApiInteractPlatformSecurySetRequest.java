/*
 * Request parameters for a call that the annotation marks as needing login; its four public string
 * fields start null, and the generic parent ties the request to its matching response type.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

@ApiConfig(api = Api.mtop_interact_aplatform_securySet, needLogin = true)
public class ApiInteractPlatformSecurySetRequest extends ApiProtocol<ApiInteractPlatformSecurySetResponse> {

    public String spm;
    public String bizType;
    public String asac;
    public String bizParam;


}
