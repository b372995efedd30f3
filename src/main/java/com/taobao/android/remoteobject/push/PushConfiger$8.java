package com.taobao.android.remoteobject.push;

import com.taobao.agoo.ICallback;
import com.taobao.idlefish.xframework.util.Log;

/**
 * Result of binding the push alias to the user: recorded in the device report.
 */
final class PushConfiger$8 extends ICallback {
    private final String userId;

    PushConfiger$8(String userId) {
        this.userId = userId;
    }

    @Override
    public void onSuccess() {
        Log.i(PushConfiger.TAG, "AgooAlias bind success, userId:" + userId);
        PushDeviceReport.getInstance().actions.add(PushDeviceReport.BIND_SUCCESS);
    }

    @Override
    public void onFailure(String errCode, String errMsg) {
        Log.e(PushConfiger.TAG, "AgooAlias bind failed, userId:" + userId + " " + errCode + " " + errMsg);
        PushDeviceReport.getInstance().actions.add(PushDeviceReport.BIND_FAILED);
    }
}
