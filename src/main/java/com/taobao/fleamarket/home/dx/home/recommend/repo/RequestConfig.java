package com.taobao.fleamarket.home.dx.home.recommend.repo;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页请求的参数
 */
public class RequestConfig {

    /** 当前使用的配置 */
    public static final RequestConfig latest = new RequestConfig();

    public int pageSize = 10;

    /** 请求参数的JSON：请求时机、页码、页大小及附加参数 */
    public String createRequestParams(RequestTypeEnum requestType, Map<String, String> extra) {
        Map<String, Object> params = new HashMap<>();
        params.put("requestType", requestType.name());
        params.put("pageNumber", 1);
        params.put("pageSize", pageSize);
        if (extra != null) {
            params.putAll(extra);
        }
        return JSON.toJSONString(params);
    }
}
