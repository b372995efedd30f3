package com.taobao.idlefish.protocol.api;

import com.alibaba.fastjson.JSONObject;
import com.taobao.idlefish.protocol.net.ResponseParameter;

/**
 * The answer as the server gives it; its callers read it as JSON.
 */
public class ApiInteractPlatformSecurySetResponse extends ResponseParameter<JSONObject> {
}
