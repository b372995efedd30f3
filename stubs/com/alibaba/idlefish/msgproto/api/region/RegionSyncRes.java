/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: a request names its API and carries its public fields as parameters; the
 * answer's data is parsed into the callback's type.
 */
package com.alibaba.idlefish.msgproto.api.region;

import com.alibaba.idlefish.msgproto.domain.region.RegionSyncResult;
import java.util.List;
import com.alibaba.idlefish.msgproto.domain.common.Result;
import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;

public class RegionSyncRes extends ResponseParameter<RegionSyncRes.Data> {
    public static class Data implements Serializable {
        public Result result;
        public long userId;
        public List<RegionSyncResult> regions;
    }
}
