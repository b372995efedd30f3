package com.taobao.taopai.business.qianniu.request;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.request.base.MtopRequestListener;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * Fetches a page of the seller's goods through the API gateway; the listener hears on the main
 * thread.
 */
public class FetchGoodsListBusiness {

    static final String API = "mtop.taopai.qianniu.goods.list";
    static final String VERSION = "1.0";

    public void execute(FetchGoodsListParams params, final MtopRequestListener<FetchGoodsResultModel> listener) {
        Map<String, Object> data = new HashMap<>();
        data.put("pageIndex", params.pageIndex);
        data.put("pageSize", params.pageSize);
        data.put("userId", params.userId);
        MtopRequest request = new MtopRequest();
        request.setApiName(API);
        request.setVersion(VERSION);
        request.setNeedEcode(true);
        request.setData(JSON.toJSONString(data));
        final Handler handler = new Handler(Looper.getMainLooper());
        Mtop.instance(null).build(request, null).addListener(new MtopCallback.MtopFinishListener() {
            @Override
            public void onFinished(MtopFinishEvent event, Object context) {
                final MtopResponse response = event.getMtopResponse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response, listener);
                    }
                });
            }
        }).asyncRequest();
    }

    static void deliver(MtopResponse response, MtopRequestListener<FetchGoodsResultModel> listener) {
        if (listener == null) {
            return;
        }
        if (response == null || response.isSystemError()) {
            listener.onSystemFailure(response);
        } else if (!response.isApiSuccess()) {
            listener.onFailure(response);
        } else {
            String data = response.getDataJsonObject() == null ? null : response.getDataJsonObject().toString();
            listener.onSuccess(data == null ? null : JSON.parseObject(data, FetchGoodsResultModel.class));
        }
    }
}
