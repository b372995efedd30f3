/*
 * Request for share data about a URL; it carries the target channel, extra text, an image and
 * scene identifiers as strings that stay null until set.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

@ApiConfig( api = Api.mtop_taobao_idle_share_data)
public class ApiShareUrlRequest extends ApiProtocol<ApiShareUrlResponse> {

    public String shareUrl;//要分享的url
    public String channelType;
    public String extra;
    public String imgUrl;

    public String sceneId;
    public String sceneType;

}
