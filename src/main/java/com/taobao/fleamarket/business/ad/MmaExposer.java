/*
 * Ad SDK exposure hook: it sends a request to the exposure URL it is given, through a type 0
 * network adapter that is created once for each instance.
 */
package com.taobao.fleamarket.business.ad;

import android.content.Context;

import com.alimm.xadsdk.base.expose.IExposer;
import com.alimm.xadsdk.base.net.INetAdapter;

/**
 * 广告曝光：请求曝光地址
 */
public class MmaExposer implements IExposer {

    private final Context mContext;
    private final INetAdapter mAdapter = NetAdapterFactory.getInstance().createNetAdapter(0);

    public MmaExposer(Context context) {
        mContext = context;
    }

    @Override
    public void onExpose(String type, String url) {
        // A null or empty URL is ignored. Both callbacks are empty, so the outcome of an exposure
        // request is neither retried nor reported.
        if (url == null || url.length() == 0) {
            return;
        }
        mAdapter.request(url, null, new INetAdapter.Callback() {
            @Override
            public void onSuccess(int code, byte[] body) {
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }
}
