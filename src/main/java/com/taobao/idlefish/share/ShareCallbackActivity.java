package com.taobao.idlefish.share;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.tbs.AppMonitorEvent;
import com.taobao.idlefish.protocol.tbs.PAppMonitor;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * The page a share app returns to with the share's result (extra "errCode": 0 shared, -2
 * cancelled, else failed): a success earns the share's points; the result is reported and shown.
 */
public abstract class ShareCallbackActivity extends Activity {
    public static final String EXTRA_ERR_CODE = "errCode";

    protected abstract SharePlatform platform();

    /**
     * The shared scene: its type, id and fish pool, as the plugin set them before the share.
     */
    protected abstract String[] sharedScene();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int errCode = getIntent().getIntExtra(EXTRA_ERR_CODE, -1);
        PAppMonitor monitor = XModuleCenter.moduleForProtocol(PAppMonitor.class);
        if (errCode == 0) {
            String[] scene = sharedScene();
            ShareInfoFilter.reportShareToEarnPoint(this, scene[0], scene[1], scene[2]);
            monitor.alarmCommitSuccess(AppMonitorEvent.SHARE_RESULT, platform().getValue());
        } else {
            ShareUtil.showToast(this, errCode == -2 ? "取消分享" : "分享失败");
            monitor.alarmCommitFail(AppMonitorEvent.SHARE_RESULT, platform().getValue());
        }
        finish();
    }
}
