/*
 * Request reporting that the user's city changed, answered with a plain ResponseParameter.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 上传用户所在城市的变化
 */
@ApiConfig(api = Api.com_taobao_idle_city_citychange)
public class ApiCityChangeRequest extends ApiProtocol<ResponseParameter> {
    /**
     * The pre-fields hold the city before the change; city and locationId hold the city after it.
     */
    public String preCity;
    public String preLocationId;
    public String city;
    public String locationId;
}
