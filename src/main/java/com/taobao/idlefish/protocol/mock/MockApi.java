/*
 * Plain holder for one mocked API call: name, string parameters and version.
 */
package com.taobao.idlefish.protocol.mock;

import java.util.HashMap;

public class MockApi {

    public String api;// api方法名
    public HashMap<String, String> params;
    public String v;// 上次请求成功获取的版本号
}
