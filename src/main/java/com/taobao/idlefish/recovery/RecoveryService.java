/*
 * Runs as a started, unbound service that uploads crash info and asks the server whether a newer
 * app version exists. onStartCommand hands each intent to onHandleIntent, which uploads any crash
 * info extra. For the check upgrade action it also starts a worker thread that builds the request
 * and sends it through PApiContext. Both the success and failure callbacks end in
 * sendResultBroadcast, which posts through the handler and broadcasts a ModelArgs limited to this
 * package.
 */
package com.taobao.idlefish.recovery;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.ApiInterface;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;
import com.taobao.idlefish.protocol.net.api.RequestConfig;
import com.taobao.idlefish.startup.process.RecoveryModelProcess;
import com.taobao.idlefish.xframework.util.RunTimeUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class RecoveryService extends Service {

    /**
     * Created during instance construction with no looper given, so it binds to the thread that
     * constructs the service, which for a system-started service is the main thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Sends UPGRADE_NOT_ABLE for a request failure, for missing data and for no update alike, so
     * the receiver cannot tell these cases apart.
     */
    private void notifyNoUpdate(){
        Tools.debug("没有新版本！");
        ModelArgs args = new ModelArgs();
        args.resultForAction = ModelArgs.MODEL_ACTION_CHECK_UPGRADE;
        args.checkUpgradeResult = ModelArgs.UPGRADE_NOT_ABLE;
        sendResultBroadcast(args);
    }

    /**
     * Posting moves the broadcast off the worker or network callback thread; args travels as a
     * Serializable extra under RESULT_KEY.
     */
    private void sendResultBroadcast(final ModelArgs args){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ModelArgs.BROADCAST_RESULT_ACTION);
                intent.putExtra(ModelArgs.RESULT_KEY, args);
                intent.setPackage(getPackageName());//限定在本app中
                sendBroadcast(intent);
            }
        });
    }


    /**
     * Starts a plain new thread for each request, so repeated check intents run concurrently
     * without any limit or deduplication.
     */
    private void runUpgradeCheckInThread(final RecoveryArgs args) {
        new Thread() {
            @Override
            public void run() {
                checkUpgrade(args);
            }
        }.start();
    }

    /**
     * Fills the request with the device model, brand, SDK level, app version (with .9999 stripped
     * by Tools.getAppVersion) and channel; group and netStatus are fixed values.
     */
    private void checkUpgrade(RecoveryArgs args) {
        UpgradeRequestParams params = new UpgradeRequestParams();
        params.model = Build.MODEL;
        params.brand = Build.BRAND;
        params.androidVersion = Build.VERSION.SDK_INT;
        params.version = Tools.getAppVersion(this);
        params.name = getChannelName();
        params.group = "fleaMarket";
        params.netStatus = 10;

        Tools.debug("检查是否有新版本, version=" + params.version);
        ApiProtocol<UpgradeInfoResponse> protocol = new ApiProtocol<>();
        protocol.param(params);
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.apiName = Api.mtop_recovery_upgrade_api.api;
        requestConfig.apiVersion = Api.mtop_recovery_upgrade_api.version;
        protocol.setRequestConfig(requestConfig);
        XModuleCenter.moduleForProtocol(PApiContext.class).send(protocol, new ApiCallBack<UpgradeInfoResponse>(null) {
            @Override
            public Class getResponseClass() {
                return UpgradeInfoResponse.class;
            }

            @Override
            public void onSuccess(UpgradeInfoResponse responseParameter) {
                handleUpgradeResponse(responseParameter);
            }

            @Override
            public void onFailed(String code, String message) {
                Tools.exception("检查版本请求失败! ", new RuntimeException(message));
                notifyNoUpdate();
            }

            // Only an UpgradeInfo with hasAvailableUpdate true and a non-null updateInfo yields
            // UPGRADE_ABLE with that updateInfo attached; any other shape, including null data,
            // falls back to notifyNoUpdate.
            public void handleUpgradeResponse(UpgradeInfoResponse response){
                if (response.getData() != null && response.getData() instanceof UpgradeInfo) {
                    UpgradeInfo data = (UpgradeInfo) response.getData();
                    if (data.hasAvailableUpdate && data.updateInfo != null){
                        Tools.debug("检测到新版本！！！");
                        ModelArgs modelArgs = new ModelArgs();
                        modelArgs.resultForAction = ModelArgs.MODEL_ACTION_CHECK_UPGRADE;
                        modelArgs.checkUpgradeResult = ModelArgs.UPGRADE_ABLE;
                        modelArgs.updateInfo = data.updateInfo;
                        sendResultBroadcast(modelArgs);
                    }else {
                        notifyNoUpdate();
                    }
                } else {
                    notifyNoUpdate();
                }
            }
        });
    }

    /**
     * Any Throwable from the PEnv lookup returns the fixed fallback channel instead of failing the
     * request.
     */
    private String getChannelName() {
        try {
            return (XModuleCenter.moduleForProtocol(PEnv.class)).getChannal();
        } catch (Throwable t) {
            return "700765";
        }
    }

    private void handleCrashInfo(String crashInfo){
        if (TextUtils.isEmpty(crashInfo)) {
            return;
        }
        RunTimeUtil.uploadCrashInfo(crashInfo);
    }

    /**
     * Crash info is handled before the action check, so any intent with a non-empty action uploads
     * its CRASH_INFO_KEY extra; this is how Tools.reportCrashData's MODEL_ACTION_REPORT_DATA
     * intent is served.
     */
    private void onHandleIntent(Intent intent){
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        String crashInfo = intent.getStringExtra(ModelArgs.CRASH_INFO_KEY);
        handleCrashInfo(crashInfo);
        if (TextUtils.equals(ModelArgs.MODEL_ACTION_CHECK_UPGRADE, action)) {
            RecoveryArgs args = (RecoveryArgs) intent.getSerializableExtra(ModelArgs.RECOVERY_ARGS_KEY);
            // Records the action in RecoveryModelProcess before the thread starts, so it is
            // already set when the check runs.
            RecoveryModelProcess.sHandlingAction.set(ModelArgs.MODEL_ACTION_CHECK_UPGRADE);
            runUpgradeCheckInThread(args);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static class UpgradeInfo implements Serializable, IMTOPDataObject {
        public boolean  hasAvailableUpdate;
        public UpdateInfo updateInfo;
        public int         remindNum;
    }

    /**
     * Reaches the receiver inside ModelArgs.updateInfo through the broadcast extra, so it has to
     * remain Serializable.
     */
    public static class UpdateInfo implements Serializable, IMTOPDataObject {
        public String name;
        public long   size;
        public String url;
        public String version;
        public String md5;
        public String info;
    }

    /**
     * checkUpgrade leaves gps and joinBeta unset; the gps getter and setter satisfy ApiInterface.
     */
    static class UpgradeRequestParams implements ApiInterface, IMTOPDataObject {
        public String gps;
        public String version;
        public String model;
        public String brand;
        public int    androidVersion;
        public String group;
        public String name;
        public String joinBeta;
        public int    netStatus;

        @Override
        public String getGps() {
            return gps;
        }

        @Override
        public void setGps(String gps) {
            this.gps = gps;
        }

    }

    public static class UpgradeInfoResponse extends ResponseParameter<RecoveryService.UpgradeInfo> {

    }
}
