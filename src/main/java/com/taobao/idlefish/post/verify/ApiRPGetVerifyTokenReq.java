package com.taobao.idlefish.post.verify;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 实人认证获取token: the token a liveness verification is started with.
 */
@ApiConfig(api = Api.mtop_verifycenter_rp_getVerifyToken, needLogin = true)
public class ApiRPGetVerifyTokenReq extends ApiProtocol<ApiRPGetVerifyTokenRes> {
}
