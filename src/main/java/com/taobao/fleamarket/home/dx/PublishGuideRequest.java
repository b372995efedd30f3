package com.taobao.fleamarket.home.dx;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 发布引导页信息: the publish guide, for the containers named in containerParams (JSON).
 */
@ApiConfig(api = Api.com_taobao_idle_pubguide_awesome)
public class PublishGuideRequest extends ApiProtocol<ResponseParameter> {
    public String containerParams;
}
