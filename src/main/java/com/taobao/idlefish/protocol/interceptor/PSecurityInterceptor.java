/*
 * Contract for security interception of API results: one flag switches interception on or off,
 * JSON info is handled per API name, raw response maps are checked, and a boolean call may open a
 * penalty page with given texts.
 */
package com.taobao.idlefish.protocol.interceptor;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

import org.json.JSONObject;

/**
 * @description: 风控拦截
 */
public interface PSecurityInterceptor extends Protocol {

    void setIsSecurityInterceptor(boolean isSecurityInterceptor);

    void work(JSONObject info, String api);

    void interceptor(JSONObject info, String api);

    void normalInterceptorIfNeed(Map<String, Object> apiResponse);

    boolean go2PenaltyActivityIfNeeded(String sourceApiName, String blockApiName, String punishTitle, String punishContent, String punishModuleTitle);
}
