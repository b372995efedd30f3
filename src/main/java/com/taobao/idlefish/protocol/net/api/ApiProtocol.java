/*
 * Request builder whose param must be an ApiInterface; before storing it, the override fills an
 * empty gps from ApiUtil.getCachedGps using the static app.
 */
package com.taobao.idlefish.protocol.net.api;

import android.text.TextUtils;

import com.taobao.idlefish.protocol.net.ResponseParameter;

public class ApiProtocol<T extends ResponseParameter> extends BaseApiProtocol<ApiInterface, T> {

    @Override
    public BaseApiProtocol<ApiInterface, T> param(ApiInterface param) {
        // A null param skips the gps fill and is still stored by the superclass.
        if (param != null) {
            // 如果没有gps，默认加上gps
            if (TextUtils.isEmpty(param.getGps())) {
                String gpsCache = ApiUtil.getCachedGps(app);
                if (!TextUtils.isEmpty(gpsCache)) {
                    param.setGps(gpsCache);
                }
            }
        }
        return super.param(param);
    }

}
