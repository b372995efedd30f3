/*
 * The permission result and the location-init result reach separate methods.
 */
package com.taobao.idlefish.protocol.lbs;

import com.amap.api.location.AMapLocation;

/**
 * 定位权限检查的回调：权限结果和定位初始化结果分别到达
 */
public interface LbsPermissionCallback {

    /** 提示用户的方式 */
    enum AlertType {
        /**
         * No prompt; PERMISSION and GPS_SWITCH name which prompt to show.
         */
        NONE,
        PERMISSION,
        GPS_SWITCH
    }

    /**
     * Whether this callback is done.
     */
    boolean isFinished();

    /**
     * @param code "1"表示定位初始化成功
     */
    void onLBSInit(String code, String msg, AMapLocation aMapLocation);

    /**
     * @param code "04"表示用户拒绝
     */
    void onPermissionResult(AlertType alertType, boolean isGPSOpen, boolean isNetworkOpen, String code);

    void releaseLbsPermissionCallbackIfFinished();
}
