/*
 * Contract for reading the device IMEI, set up once with the Application.
 */
package com.taobao.idlefish.protocol.imei;

import android.app.Application;

import com.taobao.idlefish.protocol.Protocol;

/**
 * 功能: imei相关操作
 */
public interface PImei extends Protocol {

    /**
     * 在application里面调用
     */
    void init(Application application);

    String getImei();

}
