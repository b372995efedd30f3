/*
 * Serializable holder of an api name, code, message and data string; the empty constructor leaves
 * every field null.
 */
package com.taobao.idlefish.protocol.net;

import java.io.Serializable;

/**
 * 接口的原始返回：错误码、信息和数据的JSON
 */
public class ApiResponse implements Serializable {
    public String api;
    public String code;
    public String msg;
    public String data;

    public ApiResponse() {
    }

    public ApiResponse(String api, String code, String msg, String data) {
        this.api = api;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
