/*
 * Request for the divisions at one coordinate, answered by ApiDivisionResponse with data.division
 * filled.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 按经纬度取所在的行政区划
 */
@ApiConfig(api = Api.mtop_taobao_idle_division_by_gps)
public class ApiDivisionByGpsRequest extends ApiProtocol<ApiDivisionResponse> {
    /**
     * Boxed Doubles, so either coordinate can be left null.
     */
    public Double latitude;
    public Double longitude;
}
