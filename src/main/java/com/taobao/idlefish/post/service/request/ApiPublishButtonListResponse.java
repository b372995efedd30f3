package com.taobao.idlefish.post.service.request;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.util.HashMap;

/**
 * The publish tab's options, as the server sends them.
 */
public class ApiPublishButtonListResponse extends ResponseParameter<HashMap<String, Object>> {
}
