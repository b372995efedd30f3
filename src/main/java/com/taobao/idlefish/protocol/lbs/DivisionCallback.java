/*
 * Three outcomes of a division lookup: a division, an error message, or no coordinates.
 */
package com.taobao.idlefish.protocol.lbs;

import com.taobao.idlefish.protocol.appinfo.Division;

/**
 * 按经纬度获取行政区划的结果
 */
public interface DivisionCallback {

    void onGetGps(Division division);

    void onError(String msg);

    /** 没有可用的经纬度 */
    void onNoGps();
}
