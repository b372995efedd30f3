/*
 * Result of one location refresh: the resolved Division on success, or an ErrorCode with a message
 * on failure.
 */
package com.taobao.idlefish.protocol.lbs;

import com.taobao.idlefish.protocol.appinfo.Division;

/**
 * 一次定位刷新的结果
 */
public interface FishLbsListener {

    enum ErrorCode {
        AMapLocationErrorUnknown("未知错误"),
        AMapLocationErrorPermissionUngranted("没有定位权限"),
        AMapLocationErrorServiceUnbinded("定位服务未连接"),
        AMapLocationErrorTimeout("定位超时");

        /**
         * Readable Chinese text for each code, usable when no other message is given.
         */
        public final String msg;

        ErrorCode(String msg) {
            this.msg = msg;
        }
    }

    void onLbsRefreshSuccess(Division division);

    void onLbsRefreshFail(ErrorCode errorCode, String msg);
}
