package com.taobao.idlefish.post.service.request;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;

public class ApiUserAlipayResponse extends ResponseParameter<ApiUserAlipayResponse.Data> {

    public static class Data implements Serializable {
        /** The certified real name; empty when no Alipay account is bound. */
        public String realName;
        public boolean certified;
    }
}
