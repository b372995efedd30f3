package com.taobao.idlefish.post.service.request;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 发布按钮: the options of the publish tab.
 */
@ApiConfig(api = Api.mtop_taobao_idle_publish_button_list)
public class ApiPublishButtonListRequest extends ApiProtocol<ApiPublishButtonListResponse> {
}
