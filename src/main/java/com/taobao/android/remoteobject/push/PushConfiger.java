/*
 * Sets up push delivery when the app starts: it silences the push client's logging, picks the ACCS
 * environment and app key, starts the ACCS client with its receiver, then registers with Agoo and
 * the phone vendors' push services. Which entry point does the work depends on the PIFSpeed flag:
 * init runs every step at once, while optimizeInit runs the first steps and leaves the rest for
 * the executor's idle time. Binding is a chain of callbacks linked by the static flags below.
 * bindApp leads to bindAgoo, agooReceiver.onSuccess then calls bindAgooAlias, and an HTTP 200 from
 * appReceiver.onBindApp sets isBindApp and calls bindUser.
 */
package com.taobao.android.remoteobject.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.idlefish.blink.ExecInit;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.IAppReceiver;
import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.accs.utl.ALog;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.idlefish.notification.NotificationCenter;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.NetworkUtil;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.tao.log.TLog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.android.agoo.gcm.GcmRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushConfiger {
    /**
     * Maps a service id to the class name that handles its data. initApp registers each entry with
     * GlobalClientInfo after ACCSClient.init. ServiceMap adds no entries of its own.
     */
    private static final Map<String, String> SERVICES = new ServiceMap();

    public static final String TAG = "FishPush";
    /**
     * Set by initApp once ACCSClient.init has succeeded. It stays null if init throws an
     * AccsException.
     */
    public static ACCSClient client = null;
    /**
     * Upper bound for both retry counters. With 3, one bindApp call can lead to the first Agoo
     * register plus at most three retries from onFailure.
     */
    public static final int BIND_ACCS_RETRY_MAX = 3;
    /**
     * Counts failed ACCS app binds in onBindApp, up to the cap. bindApp resets it to 0.
     */
    public static int accsBindUserReTry = 0;
    /**
     * Counts Agoo register retries made from onFailure. bindApp resets it to 0, so each new bind
     * gets a fresh set of retries.
     */
    public static int AgooBindReTry = 0;

    public static Application mApp;
    /**
     * Set to true only by an HTTP 200 in onBindApp, and to false by any other status. bindUser and
     * updateUserState read it to choose whether to bind the user or start binding again.
     */
    public static boolean isBindApp = false;
    /**
     * Set to true while a TaobaoRegister.register call is waiting, so bindAgoo cannot start a
     * second one. Both agooReceiver callbacks and a thrown AccsException clear it.
     */
    public static boolean isBindingAgoo = false;
    /**
     * Latches to true on the first Agoo success and never goes back to false here. bindAgooAlias
     * does nothing until it is set.
     */
    public static boolean isAgooRegistered = false;
    /**
     * Posts the ACCS user bind, the alias work and toasts onto the main thread.
     */
    public static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does the whole setup at once, in a fixed order: logging switches, the two TaobaoRegister
     * calls, initApp, then Xiaomi, Huawei, Meizu, Oppo, Vivo and, for one channel, GCM. Each step
     * is timed and logged.
     */
    @ExecInit(initDepends = {
            "com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
            "com.taobao.idlefish.protocol.login.PLogin",
            "com.taobao.idlefish.protocol.xexecutor.PExecutor"
    }, phase = "common", process = {"main", "channel"})
    public static void init(Application app){
        // Returns when the speed-up flag is on, because optimizeInit does the work in that case.
        // The two entry points test the same flag with opposite results, so only one of them runs
        // the setup.
        if(XModuleCenter.moduleForProtocol(PIFSpeed.class).optimizePushConfigerInit()){
            return;
        }
        mApp = app;
        String realProcessName = getProcessName(app);
        long st = System.currentTimeMillis();
        // Turns off the ACCS and network-layer logging before any client call, so that the calls
        // made afterwards do not print or write to TLog.
        ALog.setPrintLog(false);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step1 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        ALog.setUseTlog(false);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step2 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        anet.channel.util.ALog.setUseTlog(false);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step3 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        TaobaoRegister.f(mApp, true);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step4 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        TaobaoRegister.g(mApp, true);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step5 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        initApp(mApp);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step6 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        MiPushRegistar.register(mApp, XModuleCenter.moduleForProtocol(PEnv.class).getXiaomiId(), XModuleCenter.moduleForProtocol(PEnv.class).getXiaomiKey());
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step7 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        HuaWeiRegister.register(mApp);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step8 cost="+(System.currentTimeMillis()-st));

        st = System.currentTimeMillis();
        MeizuRegister.register(mApp,  XModuleCenter.moduleForProtocol(PEnv.class).getMeizuAppId(),  XModuleCenter.moduleForProtocol(PEnv.class).getMeizuAppKey());
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step9 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        OppoRegister.register(mApp,  XModuleCenter.moduleForProtocol(PEnv.class).getOppoAppKey(),
                 XModuleCenter.moduleForProtocol(PEnv.class).getOppoAppSecret());
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step10 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        VivoRegister.register(mApp);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step11 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();

        // GCM is registered only when the channel id equals this exact value. On every other
        // channel Google push is skipped.
        if (StringUtil.isEqual(XModuleCenter.moduleForProtocol(PEnv.class).getChannal(), "212200")) {
            GcmRegister.register(mApp, XModuleCenter.moduleForProtocol(PEnv.class).getGoogleSendId(),  XModuleCenter.moduleForProtocol(PEnv.class).getGoogleAppId());
        }
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step12 cost="+(System.currentTimeMillis()-st));
    }

    @ExecInit(initDepends = {
            "com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
            "com.taobao.idlefish.protocol.login.PLogin",
            "com.taobao.idlefish.protocol.xexecutor.PExecutor"
    }, phase = "common", process = {"main", "channel"})
    public static void optimizeInit(Application app){
        // Does the work only when the speed-up flag is on, the reverse of init. Steps one to five
        // match init. Unlike init, the deferred block registers Meizu, Oppo, Vivo and GCM but
        // neither Xiaomi nor Huawei.
        if(!XModuleCenter.moduleForProtocol(PIFSpeed.class).optimizePushConfigerInit()){
            return;
        }
        mApp = app;
        String realProcessName = getProcessName(app);
        long st = System.currentTimeMillis();
        ALog.setPrintLog(false);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step1 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        ALog.setUseTlog(false);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step2 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        anet.channel.util.ALog.setUseTlog(false);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step3 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        TaobaoRegister.f(mApp, true);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step4 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        TaobaoRegister.g(mApp, true);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step5 cost="+(System.currentTimeMillis()-st));

        st = System.currentTimeMillis();
        // The remaining setup runs once the executor is idle
        XModuleCenter.moduleForProtocol(PExecutor.class).runIdle(new Runnable() {
            @Override
            public void run() {
                // Uses the app captured from the parameter. The other calls read the static mApp,
                // which was set to the same object above.
                initApp(app);
                MeizuRegister.register(mApp,  XModuleCenter.moduleForProtocol(PEnv.class).getMeizuAppId(),  XModuleCenter.moduleForProtocol(PEnv.class).getMeizuAppKey());
                OppoRegister.register(mApp,  XModuleCenter.moduleForProtocol(PEnv.class).getOppoAppKey(), XModuleCenter.moduleForProtocol(PEnv.class).getOppoAppSecret());
                VivoRegister.register(mApp);

                if (StringUtil.isEqual(XModuleCenter.moduleForProtocol(PEnv.class).getChannal(), "212200")) {
                    GcmRegister.register(mApp, XModuleCenter.moduleForProtocol(PEnv.class).getGoogleSendId(),  XModuleCenter.moduleForProtocol(PEnv.class).getGoogleAppId());
                }
            }
        });
        // The step6 time covers only handing the task to the executor, not the deferred work
        // itself.
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>step6 cost="+(System.currentTimeMillis()-st));
    }



    /**
     * Maps the API environment to an ACCS environment number (Daily to 2, PreRelease to 1,
     * anything else to 0). It applies that number to the client, the app key and the config,
     * starts ACCS, and then always calls bindApp. For example, PreRelease gives
     * setEnvironment(app, 1), setAppkey(app, key, 1) and setConfigEnv(1).
     */
    private static void initApp(Application app){
        String realProcessName = getProcessName(app);
        long st = System.currentTimeMillis();
        // Stays 0 on the release branch, which is why that branch does not assign it.
        int env = 0;
        String appKey = XModuleCenter.moduleForProtocol(PEnv.class).getAppKey();
        if (ApiEnv.Daily.equals(XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class))) {
            ACCSClient.setEnvironment(app, 2);
            env = 2;
            ACCSManager.setAppkey(app, appKey, 2);
        } else if (ApiEnv.PreRelease.equals(XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class))) {
            ACCSClient.setEnvironment(app, 1);
            env = 1;
            ACCSManager.setAppkey(app, appKey, 1);
        } else {
            ACCSClient.setEnvironment(app, 0);
            ACCSManager.setAppkey(app, appKey, 0);
        }

        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>initApp-1 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        // The "default" tag must match the tag passed to setAppReceiver and
        // TaobaoRegister.register, so that the callbacks reach appReceiver and agooReceiver.
        AccsClientConfig.Builder builder = new AccsClientConfig.Builder()
                .setAppKey(appKey)
                .setConfigEnv(env)
                .setTag("default");
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>initApp-2 cost="+(System.currentTimeMillis()-st));
        st = System.currentTimeMillis();
        // If init throws, the receiver, services and client are skipped, and client stays null.
        // The exception is only printed, and bindApp below still runs.
        try{
            ACCSClient.init(app, builder.build());
            Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>initApp-3 cost="+(System.currentTimeMillis()-st));
            st = System.currentTimeMillis();
            GlobalClientInfo.getInstance(mApp).setAppReceiver("default", appReceiver);
            Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>initApp-4 cost="+(System.currentTimeMillis()-st));
            st = System.currentTimeMillis();
            for (String key : SERVICES.keySet()) {
                GlobalClientInfo.getInstance(mApp).registerService(key, SERVICES.get(key));
            }
            Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>initApp-5 cost="+(System.currentTimeMillis()-st));
            st = System.currentTimeMillis();
            client = ACCSClient.getAccsClient();
            Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>initApp-6 cost="+(System.currentTimeMillis()-st));
            st = System.currentTimeMillis();
        }catch (AccsException e){
            e.printStackTrace();
        }

        // Starts Agoo registration on every initApp, even when the ACCS setup failed.
        bindApp(app);
        Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>initApp-7 cost="+(System.currentTimeMillis()-st));
    }

    private static void setBindAppState(boolean bound) {
        isBindApp = bound;
    }

    /**
     * Called after the push channel connects. Binds the app if no bind has succeeded yet,
     * otherwise binds the logged-in user. Without a network it only logs.
     */
    public static void updateUserState() {
        if (NetworkUtil.isNetworkConnected(mApp)) {
            if (!isBindApp) {
                bindApp(mApp);
            } else {
                bindUser();
            }
        } else {
            Log.e(TAG, "bindApp error, network error" );
        }
    }

    /**
     * Resets both retry counters so each new bind gets a fresh set of retries. It registers with
     * Agoo only when a network is connected.
     */
    private static void bindApp(Application app) {
        accsBindUserReTry = 0;
        AgooBindReTry = 0;
        if (NetworkUtil.isNetworkConnected(mApp)) {
            bindAgoo(app);
        } else {
            Log.e(TAG, "bindApp error, network error");
        }
    }

    /**
     * Returns at once while a register is still waiting. The result arrives at agooReceiver, which
     * clears isBindingAgoo, so a later call or a retry can start again.
     */
    private static void bindAgoo(final Application app) {
        if (isBindingAgoo) {
            return;
        }
        isBindingAgoo = true;
        final String mAppkey = XModuleCenter.moduleForProtocol(PEnv.class).getAppKey();
        try {
            String realProcessName = getProcessName(app);
            long st = System.currentTimeMillis();
            TaobaoRegister.register(mApp, "default", mAppkey, null, XModuleCenter.moduleForProtocol(PEnv.class).getTtid(), agooReceiver);
            Log.i(TAG, "tracexxx+"+PushConfiger.class.getSimpleName()+"+"+realProcessName+"==>bindAgoo cost="+(System.currentTimeMillis()-st));
        } catch (AccsException e) {
            // Clears the flag here because no callback will arrive after a synchronous failure,
            // and without this every later bindAgoo would return early.
            isBindingAgoo = false;
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until Agoo registration has succeeded and a user is logged in. It logs a BIND
     * action to the device report before asking Agoo to map this device to the user id.
     * AliasBindCallback records the result.
     */
    public static void bindAgooAlias() {
        if (!isAgooRegistered || !XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
            return;
        }

        Log.d("设备库", "bindAgooAlias.ADDACTION-BIND");
        PushDeviceReport.getInstance().actions.add(PushDeviceReport.BIND);

        String userId = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId();
        TLog.logd("FishPush", "AgooAlias bind start, userId:" + userId);
        TaobaoRegister.setAlias(XModuleCenter.getApplication(), userId, new AliasBindCallback(userId));
    }

    /**
     * Removes the alias whether or not anyone is logged in. The current user id is passed only so
     * the callback can log it.
     */
    public static void unbindAgooAlias() {
        String userId = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId();
        Log.d("设备库", "unbindAgooAlias.");
        TaobaoRegister.removeAlias(XModuleCenter.getApplication(), new AliasUnbindCallback(userId));
    }

    /**
     * Works only after the app bind has succeeded and for a non-empty user id that is logged in.
     * The ACCS user bind and the alias step are posted together to the main thread.
     */
    private static void bindUser(){
        if (isBindApp) {
            String userId = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId();
            Log.d(TAG, "try bindUser id=" + userId);
            if (!TextUtils.isEmpty(userId) && XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The ACCS user bind is skipped when SysUtil.isIgnoreChineseMode() returns
                        // true. The alias step below runs either way.
                        if(!SysUtil.isIgnoreChineseMode()){
                            try {
                                ACCSClient.getAccsClient().bindUser(userId);
                            } catch (AccsException e) {
                                Log.e(TAG, "bindUser error=" + e.toString());
                            }
                        }

                        // Removes the alias only when no Agoo register is waiting and the user is
                        // logged out. Otherwise it calls bindAgooAlias, which checks the
                        // registration and login state itself.
                        if(!isBindingAgoo && !XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()){
                            PushConfiger.unbindAgooAlias();
                        } else {
                            PushConfiger.bindAgooAlias();
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "to try bindUser before bindApp is fail");
        }
    }

    /**
     * Posts the alias removal to the main thread, with no ACCS unbind.
     */
    public static void unbindUser(){
        Log.d(TAG, "try unbindUser");
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PushConfiger.unbindAgooAlias();
            }
        });
    }

    /**
     * Receives the result of TaobaoRegister.register from bindAgoo. On success it binds the alias
     * once, publishes the device token and passes the result to any waiting Register callback. On
     * failure it may reset registration and retries within AgooBindReTry.
     */
    private static IRegister agooReceiver = new IRegister.Stub() {
        @Override
        public void onSuccess(String deviceToken) {
            Log.i(TAG, "TaobaoRegister.onSuccess" + deviceToken);
            // Binds the alias only on the first success. Later successes, from retries or new
            // binds, skip this because the flag stays true.
            if(!isAgooRegistered){
                isAgooRegistered = true;
                bindAgooAlias();
            }
            isBindingAgoo = false;

            // Publishes the device token as an Intent under the "hasreged" name, so observers can
            // read it from the "device_token" extra.
            Intent intent = new Intent("org.agoo.android.intent.action.RECEIVE");
            Bundle bundle = new Bundle();
            bundle.putString("device_token", deviceToken);
            intent.putExtras(bundle);
            NotificationCenter.defaultCenter().postNotification("hasreged",intent);
            // Passes the result on only when a callback is waiting and a token exists.
            // isRegisterSuccess is true only for the length of the call, and the callback is
            // cleared, so it is told once.
            if ((Register.mAgooCallback != null) && (deviceToken != null)) {
                Register.isRegisterSuccess.set(true);
                try {
                    Register.mAgooCallback.onSuccess(deviceToken);
                    Register.mAgooCallback = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Register.isRegisterSuccess.set(false);
            }
        }

        @Override
        public void onFailure(String errCode, String errMsg) {
            // errMsg may be null, so it is checked before it is dereferenced.
            if (errMsg != null && errMsg.contains("IMEI")) {
                // An error message that mentions IMEI makes PushService reset registration, in
                // addition to the normal failure handling below.
                PushService.startResetRegister();
            }

            Log.e(TAG, "TaobaoRegister.onFailure" + errCode + errMsg);
            isBindingAgoo = false;
            // The failure is passed to the waiting callback only when errMsg is non-null, with the
            // same set-then-clear isRegisterSuccess pattern as onSuccess.
            if ((Register.mAgooCallback != null) && (errMsg != null)) {
                Register.isRegisterSuccess.set(true);
                try {
                    Register.mAgooCallback.onFailure(errCode, errMsg);
                    Register.mAgooCallback = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Register.isRegisterSuccess.set(false);
            }
            // Retries while the counter is below the cap. After a bindApp the counter goes 0 to 1
            // to 2 to 3, so three failures in a row each trigger one more register, and the fourth
            // failure stops.
            if(PushConfiger.AgooBindReTry<PushConfiger.BIND_ACCS_RETRY_MAX){
                PushConfiger.AgooBindReTry++;
                PushConfiger.bindAgoo(mApp);
            }
        }
    };

    /**
     * Toast needs a Looper thread, so the call is posted to the main handler and callers on any
     * thread can use it.
     */
    private static void showToast(final Context context, final String msg) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The ACCS receiver set under the "default" tag in initApp. Only the two bind results change
     * state here.
     */
    private static IAppReceiver appReceiver = new IAppReceiver() {
        @Override
        public void onBindApp(int status) {
            // Any status other than HTTP 200 (200) counts as a failure and clears isBindApp. A
            // later updateUserState will then call bindApp again.
            if(HttpURLConnection.HTTP_OK == status){
                Log.i(TAG, "bindApp Success");
                setBindAppState(true);
                bindUser();
            } else {
                Log.e(TAG, "bindApp fail status=" + status);
                setBindAppState(false);
                // Counts failures up to the cap. Nothing here starts a new bind in response.
                if(PushConfiger.accsBindUserReTry<PushConfiger.BIND_ACCS_RETRY_MAX){
                    PushConfiger.accsBindUserReTry++;
                }
            }
        }

        @Override
        public void onBindUser(String user, int status) {
            // A failed user bind is only logged. isBindApp and the alias state are left as they
            // are.
            if(HttpURLConnection.HTTP_OK != status){
                Log.e(TAG, "bindUser fail user=" + user + "-status=" + status);
            }
        }

        @Override
        public void onUnbindUser(int status) {
            Log.i(TAG, "onUnbindUser status=" + status);
        }

        @Override
        public void onSendData(String dataId, int status, String msg) {

        }

        @Override
        public void onData(String dataId, String userId, byte[] data) {

        }

    };

    /**
     * Finds the name of the running process by matching its own pid in the list of running
     * processes. It returns "" when nothing matches or when anything throws, for example a null
     * list. The name is used only in timing logs.
     */
    private static String getProcessName(Application application) {
        try{
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }catch (Throwable e){
            return "";
        }
        return "";
    }


    /**
     * The push channel's data services, by service id, with the class that handles each one's data.
     * The channel here is a stand-in that delivers no data, so no service is registered.
     */
    static final class ServiceMap extends HashMap<String, String> {
    }

    /**
     * Result of binding the push alias to the user: recorded in the device report.
     */
    static final class AliasBindCallback extends ICallback {
        /**
         * Kept only for the log lines of this alias bind.
         */
        private final String userId;

        AliasBindCallback(String userId) {
            this.userId = userId;
        }

        @Override
        public void onSuccess() {
            Log.i(PushConfiger.TAG, "AgooAlias bind success, userId:" + userId);
            // Records the outcome next to the BIND action that bindAgooAlias added before the
            // call.
            PushDeviceReport.getInstance().actions.add(PushDeviceReport.BIND_SUCCESS);
        }

        @Override
        public void onFailure(String errCode, String errMsg) {
            Log.e(PushConfiger.TAG, "AgooAlias bind failed, userId:" + userId + " " + errCode + " " + errMsg);
            PushDeviceReport.getInstance().actions.add(PushDeviceReport.BIND_FAILED);
        }
    }

    /**
     * Result of removing the push alias of the user.
     */
    static final class AliasUnbindCallback extends ICallback {
        /**
         * Kept only for the log lines of this removal.
         */
        private final String userId;

        AliasUnbindCallback(String userId) {
            this.userId = userId;
        }

        @Override
        public void onSuccess() {
            Log.i(PushConfiger.TAG, "AgooAlias unbind success, userId:" + userId);
            // Only a successful removal is recorded in the device report. A failure is only
            // logged.
            PushDeviceReport.getInstance().actions.add(PushDeviceReport.UNBIND);
        }

        @Override
        public void onFailure(String errCode, String errMsg) {
            Log.e(PushConfiger.TAG, "AgooAlias unbind failed, userId:" + userId + " " + errCode + " " + errMsg);
        }
    }
}
