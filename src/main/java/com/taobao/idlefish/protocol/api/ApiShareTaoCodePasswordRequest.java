/*
 * Request parameters for generating a share password from a title, picture, target URL and related
 * strings; every field is a plain string that stays null until set, and the typed parent binds
 * this request to the response that returns the password.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

@ApiConfig(api = Api.mtop_taobao_sharepassword_genpassword)
public class ApiShareTaoCodePasswordRequest extends ApiProtocol<ApiShareTaoCodePasswordResponse> {

    public String sourceType;
    public String openAppName;
    public String bizId;
    public String title;
    public String picUrl;
    public String targetUrl;
    public String extendInfo;
    public String templateId;
    public String passwordType;


}
