package com.taobao.android.remoteobject.push;

import com.taobao.agoo.ICallback;
import com.taobao.idlefish.xframework.util.Log;

/**
 * Result of removing the push alias of the user.
 */
final class PushConfiger$9 extends ICallback {
    private final String userId;

    PushConfiger$9(String userId) {
        this.userId = userId;
    }

    @Override
    public void onSuccess() {
        Log.i(PushConfiger.TAG, "AgooAlias unbind success, userId:" + userId);
        PushDeviceReport.getInstance().actions.add(PushDeviceReport.UNBIND);
    }

    @Override
    public void onFailure(String errCode, String errMsg) {
        Log.e(PushConfiger.TAG, "AgooAlias unbind failed, userId:" + userId + " " + errCode + " " + errMsg);
    }
}
