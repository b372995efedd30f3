/*
 * Response whose data holds the token that a liveness verification is started with.
 */
package com.taobao.idlefish.post.verify;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;

public class ApiRPGetVerifyTokenRes extends ResponseParameter<ApiRPGetVerifyTokenRes.Data> {

    public static class Data implements Serializable {
        public String verifyToken;
    }
}
