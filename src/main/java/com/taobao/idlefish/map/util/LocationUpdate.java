/*
 * Two static helpers: update asks the PLbs module to refresh the location, and uploadCityChange
 * sends the previous and the new city, each with its location id, as one API request.
 */
package com.taobao.idlefish.map.util;

import com.taobao.idlefish.protocol.api.ApiCityChangeRequest;
import com.taobao.idlefish.protocol.lbs.PLbs;
import com.taobao.idlefish.protocol.net.IApiCallback;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 位置更新：刷新定位，城市变化时上传
 */
public class LocationUpdate {

    public static void update() {
        XModuleCenter.moduleForProtocol(PLbs.class).refreshLbs();
    }

    /** 上传城市变化 */
    public static void uploadCityChange(String preCity, String preLocationId, String city, String locationId) {
        ApiCityChangeRequest request = new ApiCityChangeRequest();
        request.preCity = preCity;
        request.preLocationId = preLocationId;
        request.city = city;
        request.locationId = locationId;
        // The request is fire-and-forget: both callbacks are empty, so the caller learns nothing
        // about success or failure.
        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new IApiCallback<ResponseParameter>() {
            @Override
            public void onSuccess(ResponseParameter response) {
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }
}
