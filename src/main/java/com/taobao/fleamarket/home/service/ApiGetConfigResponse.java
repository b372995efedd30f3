package com.taobao.fleamarket.home.service;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.util.HashMap;

/**
 * 客户端配置：键值对
 */
public class ApiGetConfigResponse extends ResponseParameter<HashMap<String, String>> {
}
