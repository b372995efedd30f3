/*
 * Short-lived activity, opened through the router, that shares a ShareInfo to Weibo. onCreate
 * loads the ShareInfo from the intent and calls doShare, which creates the Weibo controller on
 * first use and starts the share. Results from the WbShareCallback methods all go to
 * shareCallback, which reports metrics, shows a toast and finishes the activity 500 ms later. A
 * non-OK activity result instead starts a Timer that finishes the activity if no callback cancels
 * it first. ShareUtil's enter-Weibo flag is true from create and start until destroy.
 */
package com.taobao.idlefish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.idlefish.router.Router;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.tbs.AppMonitorEvent;
import com.taobao.idlefish.protocol.tbs.PAppMonitor;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.share.ShareInfoFilter;
import com.taobao.idlefish.share.ShareUtil;
import com.taobao.idlefish.share.plugin.weibo.ShareWeiboController;
import com.taobao.idlefish.ui.util.Toast;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Timer;
import java.util.TimerTask;

@Router(host = "WeiboShare")
public class WeiboShareActivity extends Activity implements WbShareCallback {

    private ShareWeiboController weiboController;

    /**
     * Bound to the main looper, so finishRunnable runs on the UI thread even when posted from the
     * Timer thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only in onActivityResult; every share result and onDestroy cancel it.
     */
    private Timer mTimer;
    private ShareInfo mData;

    private void doShare(){

        // With no ShareInfo in the intent there is nothing to share, so the activity closes at
        // once.
        if (mData == null){
            finish();
            return;
        }
        // With neither a link nor an image, the share is reported as failed; that path toasts and
        // schedules the finish.
        if (TextUtils.isEmpty(mData.link) && TextUtils.isEmpty(mData.imagePath)) {
            shareCallback.onShareFailure("");
            return;
        }

        // Created once per activity instance with the Sina app key and redirect URL from PEnv, and
        // reused on later calls.
        if (weiboController == null){
            weiboController = new ShareWeiboController(this, XModuleCenter.moduleForProtocol(PEnv.class).getSinaAppKey(), XModuleCenter.moduleForProtocol(PEnv.class).getSinaRedirectUrl());
        }
        weiboController.share(this, mData, shareCallback);
    }

    private IShareCallback shareCallback = new IShareCallback() {
        @Override
        public void onShareStart() {}

        @Override
        public void onShareSuccess() {
            onShareSuccess(null);
        }

        @Override
        public void onShareSuccess(String objectId) {
            cancelTimer();
            // Reports the share for points using the scene type, scene id and pool id carried in
            // mData.
            ShareInfoFilter.reportShareToEarnPoint(WeiboShareActivity.this, mData.sceneType, mData.sceneId, mData.fishPoolId);
            try {
                // Monitoring errors are swallowed so that the finish still gets scheduled.
                XModuleCenter.moduleForProtocol(PAppMonitor.class).alarmCommitSuccess(AppMonitorEvent.SHARE_RESULT, SharePlatform.Weibo.getValue());
            } catch (Exception e) {
            }
            scheduleFinish();
        }

        @Override
        public void onShareCancel() {
            cancelTimer();
            try {
                XModuleCenter.moduleForProtocol(PAppMonitor.class).alarmCommitFail(AppMonitorEvent.SHARE_RESULT, SharePlatform.Weibo.getValue());
            } catch (Exception e) {
            }
            Toast.showShortText(WeiboShareActivity.this, "取消分享");
            scheduleFinish();
        }

        @Override
        public void onShareFailure(String errorMsg) {
            cancelTimer();
            try {
                XModuleCenter.moduleForProtocol(PAppMonitor.class).alarmCommitFail(AppMonitorEvent.SHARE_RESULT, SharePlatform.Weibo.getValue());
            } catch (Exception e) {
            }
            Toast.showShortText(WeiboShareActivity.this, "分享失败" + errorMsg);
            scheduleFinish();
        }

        public void scheduleFinish() {
            // Every outcome posts the same runnable; its isFinishing check keeps a second post
            // from finishing twice.
            mHandler.postDelayed(finishRunnable, 500);
        }
    };
    private void cancelTimer(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void loadShareInfo(Intent intent) {
        ShareInfo data = XModuleCenter.moduleForProtocol(PRouter.class).getSerializableQueryParameter(intent,ShareInfo.class);
        if (data == null) {
            return;
        }

        mData = data;
        // Example: title "Bike" and text "Cheap" become "Bike#Cheap#".
        mData.text = data.title + "#" + data.text + "#";
        // A missing content type defaults to MEDIA.
        if (StringUtil.isEmpty(mData.contentType)){
            mData.contentType = ShareParams.MessageType.MEDIA.getValue();
        }
    }

    private Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing()){
                WeiboShareActivity.this.finish();
            }
            Log.v("WeiboShare", "finishRun");
        }
    };

    public static void startActivity(Context context, ShareInfo shareInfo){

        // Opens the router URL with the ShareInfo attached; loadShareInfo reads it back as a
        // serializable query parameter.
        XModuleCenter.moduleForProtocol(PRouter.class).build("fleamarket://weiboShare").withObject(shareInfo).open(context);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, from any path, uses the fade transitions.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller handles the result first and may report through shareCallback.
        if (weiboController != null) {
            weiboController.onActivityResult(requestCode, resultCode, data,this);
        }

        // On a non-OK result, any earlier timer is replaced by a 500 ms fallback that posts
        // finishRunnable to the main thread; a later share callback cancels it.
        if (resultCode != Activity.RESULT_OK) {
            cancelTimer();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(finishRunnable);
                }
            }, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadShareInfo(getIntent());
        ShareUtil.setEnterWeibo(true);

        doShare();
        // When the activity is recreated from saved state, the intent is passed again to the
        // controller that doShare has just created.
        if (savedInstanceState != null) {
            if (weiboController != null) {
                weiboController.handleIntent(getIntent(), this);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the enter-Weibo flag and cancels any pending fallback timer.
        ShareUtil.setEnterWeibo(false);
        cancelTimer();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents that arrive before a controller exists, for example when mData was missing, are
        // ignored.
        if (weiboController == null){
            return;
        }
        // The controller reads the new intent and reports through this activity's WbShareCallback
        // methods.
        weiboController.handleIntent(intent, this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        ShareUtil.setEnterWeibo(true);
    }
    @Override
    public void onWbShareCancel() {
        // Each Weibo SDK callback goes to the matching shareCallback method, so all outcomes share
        // one reporting and finishing path.
        if (shareCallback != null) {
            shareCallback.onShareCancel();
        }
        Log.v("WeiboShare", "onWbShareCancel");
    }
    @Override
    public void onWbShareFail() {
        if (shareCallback != null) {
            shareCallback.onShareFailure("");
        }
        Log.v("WeiboShare", "onWbShareFail");
    }

    @Override
    public void onWbShareSuccess() {
        if (shareCallback != null) {
            shareCallback.onShareSuccess();
        }
        Log.v("WeiboShare", "onWbShareSuccess");
    }
}
