/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: a request names its API and carries its public fields as parameters; the
 * answer's data is parsed into the callback's type.
 */
package com.alibaba.idlefish.msgproto.api.region;

import com.alibaba.idlefish.msgproto.domain.region.RegionInfo;
import java.util.List;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.BaseApiProtocol;

@ApiConfig(apiName = "mtop.taobao.idlemessage.region.sync", apiVersion = "1.0")
public class RegionSyncReq extends BaseApiProtocol<Object, ResponseParameter<RegionSyncRes.Data>> {
    public List<RegionInfo> regionInfos;
    public boolean isNotMixed;
}
