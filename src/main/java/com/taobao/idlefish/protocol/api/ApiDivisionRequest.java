/*
 * Request for the next-level divisions under one division id, answered by ApiDivisionResponse.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

/**
 * 按行政区划id取其下一级行政区
 */
@ApiConfig(api = Api.mtop_taobao_idle_division_getbyid)
public class ApiDivisionRequest extends ApiProtocol<ApiDivisionResponse> {
    /**
     * Kept as a String, like DivisionItem.id.
     */
    public String divisionId;
}
