package com.taobao.fleamarket.home.service;

import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.xmc.XModuleCenter;

public class GetConfigServiceImpl implements IGetConfigService {

    @Override
    public void getFishConfig(ApiCallBack<ApiGetConfigResponse> callBack) {
        XModuleCenter.moduleForProtocol(PApiContext.class).send(new ApiGetConfigRequest(), callBack);
    }
}
