/*
 * Starts the AfcCustomSdk during module init and passes intents to it. init first makes sure the
 * calling thread has a Looper. It then fills the AfcAdapterManager singleton with flags, a string
 * and five handler objects, and initializes the SDK with the app key and version from PEnv. Last,
 * it registers two plugins and picks the debug or non-debug mode. handleUrl forwards each context
 * and intent to the same SDK singleton.
 */
package com.taobao.idlefish.dhh;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.flowcustoms.afc.AfcCustomSdk;
import com.taobao.flowcustoms.afc.manager.AfcAdapterManager;
import com.taobao.flowcustoms.afc.plugin.AfcPluginManager;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.dhh.Pdhh;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

@FishModule(protocol = "com.taobao.idlefish.protocol.dhh.Pdhh")
public class DhhImpl implements Pdhh {
    private static final String LOG_TAG = "Pdhh";

    @Override
    public void handleUrl(Context context, Intent intent) {
        AfcCustomSdk.a().handleUrl(context, intent);
    }

    /**
     * The module framework runs this in the common phase of the listed processes, after the PEnv,
     * PTBS, PApiContext, PRemoteConfigs and PLogin modules, which is why PEnv can be queried
     * below.
     */
    @ModuleInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.net.PApiContext", "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs", "com.taobao.idlefish.protocol.login.PLogin"}, phase = "common", process = {"main", "channel", "triver"})
    public void init(Application application) {
        boolean isRelease = false;
        Log.d(LOG_TAG, "TbFcLinkInit === init: 海关初始化开始");
        // Looper.prepare throws if the thread already has a Looper, so it is only called when
        // myLooper returns null.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // All adapter members are assigned before sdk.a(...) is called below.
        AfcAdapterManager.a().xg = true;
        AfcAdapterManager.a().xh = true;
        AfcAdapterManager.a().xi = true;
        AfcAdapterManager.a().xj = true;
        AfcAdapterManager.a().YN = "flow_customs_in";
        AfcAdapterManager.a().a_4 = new TfcNavImp();
        AfcAdapterManager.a().a_3 = new TfcLoginImp();
        AfcAdapterManager.a().a = new TfcLaunchData();
        AfcAdapterManager.a().a_5 = new TfcStageDataImp();
        AfcAdapterManager.a().a_7 = new IFNetLinkInfoRequest();
        ApiEnv apiEnv = XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class);
        AfcCustomSdk sdk = AfcCustomSdk.a();
        String appKey = XModuleCenter.moduleForProtocol(PEnv.class).getAppKey();
        String version = XModuleCenter.moduleForProtocol(PEnv.class).getVersion();
        // Only ApiEnv.Release selects ONLINE. Every other environment, including a null one,
        // selects PRE.
        if (apiEnv == ApiEnv.Release) {
            isRelease = true;
        }
        sdk.a(application, appKey, version, isRelease ? AfcCustomSdk.Environment.ONLINE : AfcCustomSdk.Environment.PRE);
        AfcPluginManager.a().a(new TfcLoginPlugin());
        AfcPluginManager.a().a(new Tfc302MonitorPlugin());
        // When getDebug returns true, SDK debug is turned on; otherwise uj() is called.
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            AfcCustomSdk.a().turnOnDebug();
        } else {
            AfcCustomSdk.a().uj();
        }
    }
}
