/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: a request names its API and carries its public fields as parameters; the
 * answer's data is parsed into the callback's type.
 */
package com.alibaba.idlefish.msgproto.api.p2p;

import com.alibaba.idlefish.msgproto.domain.common.Result;
import com.alibaba.idlefish.msgproto.domain.common.UserInfo;
import com.alibaba.idlefish.msgproto.domain.p2p.P2pData;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.BaseApiProtocol;

import java.io.Serializable;
import java.util.List;

@ApiConfig(apiName = "mtop.taobao.idlemessage.p2p.send", apiVersion = "1.0")
public class P2pDataSendReq extends BaseApiProtocol<Object, ResponseParameter<P2pDataSendReq.Data>> {
    public int passType;
    public P2pData p2pData;
    public List<UserInfo> receivers;

    public static class Data implements Serializable {
        public Result result;
        public List<UserInfo> errorReceivers;
    }
}
