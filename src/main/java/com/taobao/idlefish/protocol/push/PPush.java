/*
 * Protocol with one call that syncs all regions and delivers the data to a callback.
 */
package com.taobao.idlefish.protocol.push;

import com.alibaba.idlefish.msgproto.api.region.RegionSyncRes;
import com.taobao.idlefish.protocol.Protocol;

public interface PPush extends Protocol {
    void syncAll(ProtoCallback<RegionSyncRes.Data> callback);
}
