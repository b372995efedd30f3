/*
 * Wraps the DAI on-device compute runtime behind the PFMNN protocol. init() runs a five-step,
 * timed start-up either on the caller's thread or on the PExecutor pool, depending on the PIFSpeed
 * parallel flag. When the flag is set, every public call waits on LazyInitMonitor first. Readiness
 * comes from a system broadcast that flips sdkReady. Compute results reach callers in two ways:
 * directly through runCompute's callback, or through per-name broadcast receivers that fan each
 * result out to the FMNNReceiver lists kept in receivers.
 */
package com.taobao.idlefish.alinn;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ali.edgecomputing.DCDataProcesser;
import com.ali.edgecomputing.DataCollector;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.fmnn.FMNNReceiver;
import com.taobao.idlefish.protocol.fmnn.NNCallback;
import com.taobao.idlefish.protocol.fmnn.PFMNN;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.lazyinit.ILazyInitializer;
import com.taobao.idlefish.xframework.util.lazyinit.LazyInitMonitor;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.orange.OrangeConfig;
import com.taobao.tbdeviceevaluator.TBHardwareLauncher;
import com.tmall.android.dai.DAI;
import com.tmall.android.dai.DAIConstant;
import com.tmall.android.dai.internal.SdkContext;
import com.tmall.android.dai.internal.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@FishModule(protocol = "com.taobao.idlefish.protocol.fmnn.PFMNN")
public class FmNN implements PFMNN, ILazyInitializer {

    /**
     * Edge data collector. It is configured with location fetching off and then initialised in
     * initCollector during step 3.
     */
    private DataCollector collector = new DataCollector();
    /**
     * Model name to the callbacks notified by that name's broadcast receiver. A name's key exists
     * exactly while its broadcast receiver is registered through register(), unless
     * unregister(name) has removed both.
     */
    private Map<String, List<FMNNReceiver>> receivers = new ConcurrentHashMap<>();

    /**
     * Maps a model name to the system broadcast receiver that register() added for it.
     */
    private Map<String, BroadcastReceiver> broadcastReceivers = new ConcurrentHashMap<>();

    private static final String TAG = "DAI_";
    private volatile boolean mInitialized = false;


    /**
     * Stays false until the INITIALIZE_COMPLETE broadcast arrives. Until then isReady() returns
     * false without asking SdkContext.
     */
    private boolean sdkReady = false;

    public FmNN() {
    }

    /**
     * Creates the list on the first add for a name, then appends to it. Adding the same receiver
     * twice stores it twice, so it is notified twice per result. An empty name or a null receiver
     * is ignored.
     */
    private void addReceiver(String name, FMNNReceiver receiver) {
        if (!TextUtils.isEmpty(name) && receiver != null) {
            if (!receivers.containsKey(name)) {
                List<FMNNReceiver> rs = new ArrayList<>();
                receivers.put(name, rs);
            }
            receivers.get(name).add(receiver);
        }
    }

    /**
     * Finds this process's entry by matching its pid against the running app processes, and
     * returns null when none matches. The name is only used in the timing log lines.
     */
    private static String getProcessName(Application context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == android.os.Process.myPid()) {
                return info.processName;
            }
        }

        return null;
    }

    /**
     * Every step is skipped below API 20, yet mInitialized still becomes true in the finally
     * block. The same holds when any step throws, because the Throwable is printed and swallowed.
     * So initialized() reports that the attempt finished, not that it succeeded.
     */
    private void initInternal(Application application) {
        try {
            if (Build.VERSION.SDK_INT >= 20) {
                String processName1 = getProcessName(application);
                long tick = System.currentTimeMillis();
                TBHardwareLauncher hardwareLauncher = new TBHardwareLauncher();
                hardwareLauncher.init(application, null);
                Log.e(TAG, "initperf+PFMNN+" + processName1 + "==>step1 cost=" + (System.currentTimeMillis() - tick));

                long tick2 = System.currentTimeMillis();
                // Both config lookups discard their results; only their timing is logged.
                OrangeConfig.getInstance().getConfigs("EdgeComputingIsEnabled");
                OrangeConfig.getInstance().getConfigs("edge_computer_update_info");
                Log.e(TAG, "initperf+PFMNN+" + processName1 + "==>step2 cost=" + (System.currentTimeMillis() - tick2));

                long tick3 = System.currentTimeMillis();
                initCollector(application);
                Log.e(TAG, "initperf+PFMNN+" + processName1 + "==>step3 cost=" + (System.currentTimeMillis() - tick3));

                long tick4 = System.currentTimeMillis();
                // Registered before the DAI call in step 5, so an INITIALIZE_COMPLETE broadcast
                // sent during or after that call finds the receiver in place.
                registerInitReceiver();
                Log.e(TAG, "initperf+PFMNN+" + processName1 + "==>step4 cost=" + (System.currentTimeMillis() - tick4));

                long tick5 = System.currentTimeMillis();
                // In debug builds LogUtil.Vl() runs before the DAI call. The same debug flag is
                // also passed into the configuration chain below.
                if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                    LogUtil.Vl();
                }
                Log.e("ooxx", "DAI.initialize begin");
                // The configuration is built with DAI.a(application), given a data processor that
                // only logs each string it receives plus the debug flag, and then passed to DAI.a
                // together with the application.
                DAI.a(application, DAI.a(application)
                        .a(new DCDataProcesser() {
                            @Override
                            public void onProcess(Context context, Map<String, Object> map, String s) {
                                Log.e("DAI-DC", s);
                            }
                        })
                        .a(XModuleCenter.moduleForProtocol(PEnv.class).getDebug())
                        .a());
                Log.e(TAG, "initperf+PFMNN+" + processName1 + "==>step5 cost=" + (System.currentTimeMillis() - tick5));
            }
        } catch (Throwable ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            mInitialized = true;
        }
    }

    /**
     * Sets up the collector with the env app key under "onlineAppKey". It also turns location off
     * twice, through the static LOCATION_FETCH_OPEN flag and a "location" entry in the
     * DCDataCollector preferences. Both switches are set before collector.init.
     */
    private void initCollector(Application application) {
        String processName = getProcessName(application);

        long tick31 = System.currentTimeMillis();
        Map<String, String> monitorAdapter = new HashMap<>();
        monitorAdapter.put("onlineAppKey", XModuleCenter.moduleForProtocol(PEnv.class).getAppKey());

        DataCollector.LOCATION_FETCH_OPEN = false;

        Log.e(TAG, "initperf+PFMNN+" + processName + "==>step3-1 cost=" + (System.currentTimeMillis() - tick31));
        long tick311 = System.currentTimeMillis();
        SharedPreferences dcDataCollector = application.getSharedPreferences("DCDataCollector", Context.MODE_PRIVATE);
        Log.e(TAG, "initperf+PFMNN+" + processName + "==>step3-2 cost=" + (System.currentTimeMillis() - tick311));
        long tick3111 = System.currentTimeMillis();
        // turn off location collection
        dcDataCollector.edit().putBoolean("location", false).apply();
        Log.e(TAG, "initperf+PFMNN+" + processName + "==>step3-3 cost=" + (System.currentTimeMillis() - tick3111));

        long tick32 = System.currentTimeMillis();
        collector.init(application, monitorAdapter);
        Log.e(TAG, "initperf+PFMNN+" + processName + "==>step3-4 cost=" + (System.currentTimeMillis() - tick32));

    }


    /**
     * The anonymous receiver is never unregistered or kept. Once set, sdkReady stays true for the
     * life of this object.
     */
    private void registerInitReceiver() {
        registerNotExported(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                sdkReady = true;
            }
        }, new IntentFilter("com.tmall.android.dai.intent.action.INITIALIZE_COMPLETE"));
    }

    /**
     * Registers on the application so that only the app's own broadcasts (DAI sends to this
     * package) reach the receiver, on API 33 and up.
     */
    private static void registerNotExported(BroadcastReceiver receiver, IntentFilter filter) {
        // Below API 33 the receiver is registered with no export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            XModuleCenter.getApplication().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            XModuleCenter.getApplication().registerReceiver(receiver, filter);
        }
    }

    // when init runs on the executor, make sure it has finished before use
    private void ensureInitialized() {
        if(XModuleCenter.moduleForProtocol(PIFSpeed.class).initFMNNParallel()) {
            LazyInitMonitor.of(this).awaitInit();
        }
    }

    @ModuleInit(phase = "common", initDepends = {
            "com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.protocol.xexecutor.PExecutor",
            "com.taobao.idlefish.protocol.net.PApiContext",
            "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
            "com.taobao.idlefish.protocol.tbs.PTBS",
            "com.taobao.idlefish.protocol.interceptor.PSecurityInterceptor",
            "com.taobao.idlefish.protocol.traffic.PTrafficStat",
            "com.taobao.idlefish.protocol.login.PLogin",
            "com.taobao.idlefish.protocol.permission.PPermission",
            "com.taobao.idlefish.init.NetWorkInitConfig.initAvfsCache",
            "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs"
    })
    public void init(final Application application) {
        // The parallel flag is read again in ensureInitialized. Both reads must agree, or callers
        // could skip waiting while start-up is still running on the executor.
        if(XModuleCenter.moduleForProtocol(PIFSpeed.class).initFMNNParallel()) {
            XModuleCenter.moduleForProtocol(PExecutor.class).run(new Runnable() {
                @Override
                public void run() {
                    initInternal(application);
                }
            });
        } else {
            initInternal(application);
        }
    }

    public boolean initialized() {
        return mInitialized;
    }

    public String tag() {
        return "PFMNN";
    }

    @Override
    public boolean isReady() {
        ensureInitialized();
        if (!sdkReady) {
            return false;
        }
        return SdkContext.a().wU();
    }

    @Override
    public void register(String name, FMNNReceiver receiver) {
        ensureInitialized();
        android.util.Log.e("ooxx-dai", "begin do register...");
        if (!TextUtils.isEmpty(name) && receiver != null) {
            // only register once
            if (!receivers.containsKey(name)) {
                final String nameCopy = name;
                final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Reads the list at delivery time, so receivers added after registration
                        // are notified too. If unregister(name) has already dropped the list, the
                        // broadcast is ignored.
                        List<FMNNReceiver> rs = receivers.get(nameCopy);
                        if (rs == null) {
                            return;
                        }
                        // Any non-null error extra sends COMPUTE_ERROR to every receiver, and the
                        // result extra is not read at all.
                        if (intent.getStringExtra(DAIConstant.DAI_INTENT_EXTRA_ERROR) != null) {
                            for (FMNNReceiver r : rs) {
                                r.onError(DAIConstant.DAI_ERROR_CODE_COMPUTE_ERROR);
                            }
                        } else {
                            HashMap<String, Object> scores = (HashMap<String, Object>) intent.getSerializableExtra(DAIConstant.DAI_INTENT_EXTRA_RESULT);
                            for (FMNNReceiver r : rs) {
                                r.onReceive(scores);
                            }
                        }
                    }

                };
                IntentFilter intentFilter = new IntentFilter("com.tmall.android.dai.intent.action.COMPUTE_COMPLETE");
                // Maximum priority puts this receiver first among matching receivers for ordered
                // deliveries.
                intentFilter.setPriority(Integer.MAX_VALUE);
                intentFilter.addDataScheme("DAI_" + nameCopy);
                Log.d("ooxx-dai", "register...broadcastReceiver: DAI_" + nameCopy);
                registerNotExported(broadcastReceiver, intentFilter);
                broadcastReceivers.put(nameCopy, broadcastReceiver);
            }
            addReceiver(name, receiver);
        }
    }

    @Override
    public void unregister(String name) {
        ensureInitialized();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Drops the whole list and unregisters the broadcast receiver for this name, so a later
        // register() with the same name starts afresh.
        receivers.remove(name);
        BroadcastReceiver broadcastReceiver = broadcastReceivers.remove(name);
        if (broadcastReceiver != null) {
            XModuleCenter.getApplication().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void unregister(String name, FMNNReceiver receiver) {
        ensureInitialized();
        if (TextUtils.isEmpty(name) || receiver == null) {
            return;
        }
        List<FMNNReceiver> rs = receivers.get(name);
        if (rs == null || rs.size() == 0) {
            return;
        }
        rs.remove(receiver);
    }

    /**
     * An empty name returns without calling callback. A throw from DAI.a itself is reported to
     * callback as a compute error.
     */
    @Override
    public void runCompute(String name, Map<String, Object> scores, final NNCallback callback) {
        ensureInitialized();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            // Any Throwable reported asynchronously is mapped to a code. IllegalArgumentException,
            // IllegalStateException and NullPointerException become the initialization-error code;
            // anything else, such as an IOException, becomes COMPUTE_ERROR.
            DAI.a(name, scores, new DAI.NNCallback() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    callback.onSuccess(map);
                }


                @Override
                public void onError(Throwable e) {
                    if (e instanceof IllegalArgumentException) {
                        callback.onError(DAIConstant.DAI_ERROR_CODE_COMPUTE_INITIALIZATION_ERROR);
                    } else if (e instanceof IllegalStateException || e instanceof NullPointerException) {
                        callback.onError(DAIConstant.DAI_ERROR_CODE_COMPUTE_INITIALIZATION_ERROR);
                    } else {
                        callback.onError(DAIConstant.DAI_ERROR_CODE_COMPUTE_ERROR);
                    }
                }
            });
        } catch (Throwable e) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                ThrowableExtension.printStackTrace(e);
            }
            callback.onError(DAIConstant.DAI_ERROR_CODE_COMPUTE_ERROR);
        }
    }
}
