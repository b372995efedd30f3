/*
 * Drives the app's staged startup: prepare picks this process's node map, builds the single
 * instance with its engine, wires module lookup into XModuleCenter and runs the COMMON phase.
 * Activity launches seen through the AMS hook start the INTERACTIVE phase unless the target is a
 * listed non-interactive activity. Once COMMON and INTERACTIVE are complete and canTriggerIdle has
 * been called, IDLE starts on the first main-queue idle or after six seconds, and IDLE finishing
 * closes the engine. The first pre-draw of the home activity schedules a report that turns boot
 * marks into cost events and a display-time alarm.
 */
package com.taobao.idlefish.startup.blink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;
import android.view.ViewTreeObserver;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.idlefish.blink.Assemble;
import com.idlefish.blink.NodeMap;
import com.idlefish.blink.Phase;
import com.taobao.fleamarket.XiaoMiSystemMessageActivity;
import com.taobao.fleamarket.home.activity.InitActivity;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.base.FishRuntimeExeption;
import com.taobao.idlefish.performance.PerformancePlugin;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.router.JumpActivity;
import com.taobao.idlefish.xframework.archive.NoProguard;
import com.taobao.idlefish.xframework.util.DateUtil;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.ut.device.UTDevice;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@Assemble
public class FishBlink implements Application.ActivityLifecycleCallbacks,
        MessageQueue.IdleHandler, ViewTreeObserver.OnPreDrawListener,
        AMSHook.HookCallback, BlinkEngine.ExecCallback, NoProguard, Serializable {

    /**
     * Wall-clock time at which this class was initialized.
     */
    public static final long STARTUP_TIMESTAMP = System.currentTimeMillis();

    public static final String MAIN_PROCESS = "main";

    public static final String CHECK_PROCESS = "blinkCheck";

    /**
     * The home screen, named rather than linked, so the boot is built without it.
     */
    public static final String MAIN_ACTIVITY = "com.taobao.fleamarket.home.activity.MainActivity";

    /**
     * Launching one of these activities does not start the INTERACTIVE phase;
     * tryStartPhaseInteractive compares the launched component's class name against this set.
     */
    public static final Set<String> UNINTERACTIVE_ACTIVITY = new HashSet<String>() {{
        add(InitActivity.class.getName());
        add(JumpActivity.class.getName());
        add(XiaoMiSystemMessageActivity.class.getName());
    }};

    public static final String TAG = FishBlink.class.getSimpleName();

    /**
     * Set by prepare only when a usable node map is found; addAMSHookCallback and
     * removeAMSHookCallback throw while it is null.
     */
    public static FishBlink sFishBlink;

    /**
     * Event channel into the TRiver container, set by the container while it runs. FlutterEvent
     * drops its events while it is null.
     */
    public static volatile TriverChannel triverChannel;

    public interface TriverChannel {
        void sendEventToTR(String name, String json);
    }

    public final Application mApp;
    public final NodeMap mNodeMap;

    public final String mProcess;
    public final BlinkEngine mEngine;

    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by mIdleRun; queueIdle and runPhaseIdleImmediately check it so the IDLE phase is not
     * started a second time through them.
     */
    private volatile boolean mIdleStarted;

    /**
     * Set once by canTriggerIdle; it is one of the three conditions tryStartPhaseIdle requires.
     */
    private volatile boolean mStartIdleSignal;

    /**
     * Extra hook listeners; onLaunchActivity and onNewIntent forward to an array snapshot of this
     * set, so a listener may remove itself while it is being called.
     */
    public final Set<AMSHook.HookCallback> mAMSCallbacks = new HashSet<AMSHook.HookCallback>();

    /**
     * Held softly so the home activity can still be collected; onPreDraw reads it to detach the
     * pre-draw listener.
     */
    public SoftReference<Activity> mMainActivityRef;

    /**
     * Shared by the six-second delayed post and queueIdle: queueIdle removes the pending post
     * before running it, and if the post fires first, queueIdle later sees mIdleStarted and
     * returns.
     */
    private final Runnable mIdleRun = new Runnable() {
        @Override
        public void run() {
            mIdleStarted = true;
            log("tigger idle");
            mEngine.execParallel(Phase.IDLE.name);
        }
    };

    final Choreographer.FrameCallback mCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (Build.VERSION.SDK_INT >= 16) {
                Choreographer.getInstance().removeFrameCallback(mCallback);
            }
            reportBootInfo();
        }
    };
    /**
     * Set by the module factory's preInteractive when it forces INTERACTIVE before that phase has
     * completed; reportBootInfo then sends one extra preInteractiveExp event.
     */
    private static boolean sPreInteractiveException = false;

    /**
     * Only prepare creates the instance. The AMS hook and lifecycle callbacks are installed here,
     * before COMMON runs, so launches and activity creation during startup are seen.
     */
    private FishBlink(Application app, String process, NodeMap nodeMap) {
        mApp = app;
        mProcess = process;
        mNodeMap = nodeMap;
        mEngine = new BlinkEngine(app, process, nodeMap, this);
        AMSHook.install(app, this);
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns the same callback so the caller can keep it for the later remove call.
     */
    public static AMSHook.HookCallback addAMSHookCallback(AMSHook.HookCallback callback) {
        if (sFishBlink == null) {
            throw new FishRuntimeExeption("not prepare yet!");
        }
        sFishBlink.mAMSCallbacks.add(callback);
        return callback;
    }

    public static AMSHook.HookCallback removeAMSHookCallback(AMSHook.HookCallback callback) {
        if (sFishBlink == null) {
            throw new FishRuntimeExeption("not prepare yet!");
        }
        sFishBlink.mAMSCallbacks.remove(callback);
        return callback;
    }

    public static void log(final String msg) {
        Log.e(TAG, "thread:" + Thread.currentThread().getName() + "->" + msg);
    }

    /**
     * Must run before the other entry points here, since the instance, the engine and the
     * XModuleCenter factory are all created in it.
     */
    @SuppressLint("NewApi")
    public static void prepare(Application context, String process) {

        long parseCosts = System.currentTimeMillis();
        if (NodeExecutor.INFOS == null) {
            throw new RuntimeException("NodeExecutor has no infos!!!");
        }
        parseCosts = System.currentTimeMillis() - parseCosts;
        log("End parse nodes, costs=" + parseCosts);

        TaoBaoApplication.bootMark("BLINK-START");
        log("blinkGo process=" + process);

        // Example: a process named "app:push" yields "push", while a name with no colon is treated
        // as the main process "main".
        String subProcessName = process;
        if (process.contains(":")) {
            String[] splits = process.split("\\:");
            subProcessName = splits[splits.length - 1];
        } else {
            subProcessName = MAIN_PROCESS;
        }

        NodeMap nodeMap = NodeExecutor.INFOS.mInitNodeMaps.get(subProcessName);

        // A process without its own non-empty node map falls back to the main map but keeps its
        // own name, which is what now() uses to choose how COMMON runs.
        if (nodeMap == null
                || nodeMap.isEmpty()) {
            log("can not find nodemap for process:" + subProcessName + ", init as main process");
            nodeMap = NodeExecutor.INFOS.mInitNodeMaps.get(MAIN_PROCESS);
        }

        if (nodeMap != null && !nodeMap.isEmpty()) {
            sFishBlink = new FishBlink(context, subProcessName, nodeMap);

            final NodeMap _finalNodesMap = nodeMap;
            XModuleCenter.init(context, process, new XModuleCenter.ModuleFactory() {
                @Override
                public String getModuleImplClass(String protocol) {
                    return NodeExecutor.INFOS.mModules.get(protocol);
                }

                @Override
                public boolean isNodeLazy(String nodeName) {
                    // Lazy means a module implementation is registered under this name while this
                    // process's node map holds no node of that name.
                    return NodeExecutor.INFOS.mModules.containsKey(nodeName) && !_finalNodesMap.mNodes.containsKey(nodeName);
                }

                public boolean isAllPhasesDone() {
                    return sFishBlink.mEngine.isPhaseCompleted(Phase.COMMON.name, Phase.INTERACTIVE.name, Phase.IDLE.name);
                }

                @Override
                public boolean nodesInited(Set<String> moduleNames) {
                    return sFishBlink.mEngine.hasNodeResults(moduleNames);
                }

                @Override
                public Object tryBuildModuleUnsafe(String nodeName) {
                    return sFishBlink.mEngine.getNodeValue(nodeName);
                }

                @Override
                public void preInteractive() {
                    // Records that a caller needed INTERACTIVE before it had completed, then asks
                    // the engine to run that phase through execParallelSync.
                    if (!sFishBlink.mEngine.isPhaseCompleted(Phase.INTERACTIVE.name)) {
                        sPreInteractiveException = true;
                    }
                    sFishBlink.mEngine.execParallelSync(Phase.INTERACTIVE.name);
                }
            });
            sFishBlink.now();
        } else {
            // Reached only when neither this process's map nor the main map has any nodes.
            throw new RuntimeException("can not find valid nodemap for process:" + process + " as:" + subProcessName);
        }
    }

    /**
     * Runs after the home screen's first pre-draw: copies and clears the boot marks, reports each
     * mark, derives per-stage costs from matching START and END pairs, and grades the total
     * display time.
     */
    @SuppressLint("NewApi")
    private void reportBootInfo() {
        Log.e("HomeTime", "doFrame.");
        try {
            // Records Boot-END first so it is part of the snapshot copied below.
            TaoBaoApplication.markIfOnBoot("Boot-END");
            Map<String, Long> marks = new HashMap<String, Long>();
            HashMap<String, String> params = new HashMap<String, String>();
            LinkedHashMap<String, Long> costs = new LinkedHashMap<String, Long>();

            marks.putAll(TaoBaoApplication.BOOT_MARKS);

            // Clearing right after the copy keeps a later report from resending these marks.
            TaoBaoApplication.resetMarks();
            com.taobao.idlefish.xframework.util.Log.e("BootMark", "bootTag:" + TaoBaoApplication.BOOT_TAG);
            for (Map.Entry<String, Long> entry : marks.entrySet()) {
                String k = entry.getKey();
                params.clear();
                params.put("bootTag", TaoBaoApplication.BOOT_TAG);
                params.put("type", "mark");
                params.put(k, String.valueOf(entry.getValue()));
                XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("i10323", params);
                com.taobao.idlefish.xframework.util.Log.e("BootMark", k + ":" + DateUtil.formatMillisTime(entry.getValue()));

                try {
                    // Example: BLINK-START at 1000 and BLINK-END at 1150 give the costs entry
                    // BLINK=150. An END whose START is missing makes the unboxing throw, and the
                    // inner catch drops only that entry.
                    if (k.endsWith("END")) {
                        String node = k.split("-")[0];
                        costs.put(node, entry.getValue() - marks.get(node + "-START"));
                    }
                } catch (Throwable throwable) {
                }
            }

            StringBuilder crticalInfo = new StringBuilder();
            for (Map.Entry<String, Long> entry : costs.entrySet()) {
                String k = entry.getKey();

                long cost = entry.getValue();

                params.clear();
                params.put("bootTag", TaoBaoApplication.BOOT_TAG);
                params.put("type", "cost");

                // Grades each stage in ms: above 100 serious, above 32 warning, above 16 cause,
                // else safe; only serious and warning stages go into the alarm text. The 150 ms
                // BLINK example is serious.
                if (cost > 100) {
                    com.taobao.idlefish.xframework.util.Log.e("BootMark", k + "-COST=" + cost);
                    params.put("level", "serious");
                    crticalInfo.append(k).append(" cost:").append(cost).append("\n");
                } else if (cost > 32) {
                    params.put("level", "warning");
                    com.taobao.idlefish.xframework.util.Log.e("BootMark", k + "-COST=" + cost);
                    crticalInfo.append(k).append(" cost:").append(cost).append("\n");
                } else if (cost > 16) {
                    params.put("level", "cause");
                    com.taobao.idlefish.xframework.util.Log.e("BootMark", k + "-COST=" + cost);
                } else {
                    params.put("level", "safe");
                    com.taobao.idlefish.xframework.util.Log.e("BootMark", k + "-COST=" + cost);
                }

                params.put(k, String.valueOf(cost));

                XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("BootMark", params);

                tryUpload2Local(params);
            }

            // Needs a Boot-START mark; without it costs has no Boot entry, the unboxing throws and
            // the outer catch only logs, so no alarm is sent. Example: 3500 ms falls to the third
            // branch and is reported as warning.
            long display = costs.get("Boot");
            if (display > (5 * 1000)) {
                AppMonitor.Alarm.commitFail("BlinkBG", "DisplayCost", "wtf", crticalInfo.toString());
            } else if (display > (4 * 1000)) {
                AppMonitor.Alarm.commitFail("BlinkBG", "DisplayCost", "serious", crticalInfo.toString());
            } else if (display > (3 * 1000)) {
                AppMonitor.Alarm.commitFail("BlinkBG", "DisplayCost", "warning", crticalInfo.toString());
            } else if (display > (2 * 1000)) {
                AppMonitor.Alarm.commitFail("BlinkBG", "DisplayCost", "cause", crticalInfo.toString());
            } else {
                AppMonitor.Alarm.commitSuccess("BlinkBG", "DisplayCost", crticalInfo.toString());
            }

            // params still holds the last cost entry built in the loop above, and that is what the
            // preInteractiveExp event carries.
            if (!sPreInteractiveException) {
                return;
            }
            XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("preInteractiveExp", params);
        } catch (Throwable throwable) {
            com.taobao.idlefish.xframework.util.Log.e("BootMark", Log.getStackTraceString(throwable));
        }

    }

    public static void startCheckService() {
        Application app = XModuleCenter.getApplication();
        Intent intent = new Intent(app, BlinkCheckService.class);
        app.startService(intent);
    }

    public static void stopCheckService() {
        Application app = XModuleCenter.getApplication();
        Intent intent = new Intent(app, BlinkCheckService.class);
        app.stopService(intent);
    }

    /**
     * Repeated signals are ignored; the first may schedule IDLE at once, or leave it to
     * onPhaseFinish when INTERACTIVE completes later.
     */
    public void canTriggerIdle() {
        Log.e(TAG, "get idle trigger signal!");
        if (mStartIdleSignal) {
            return;
        }
        mStartIdleSignal = true;
        tryStartPhaseIdle();
    }

    /**
     * Called from canTriggerIdle and from onPhaseFinish, so IDLE is scheduled by whichever of the
     * two events arrives last. It applies only to the main process, and both the idle handler and
     * the six-second fallback end in mIdleRun.
     */
    private void tryStartPhaseIdle() {
        if (!MAIN_PROCESS.equals(mProcess)
                || !mEngine.isPhaseCompleted(Phase.COMMON.name, Phase.INTERACTIVE.name)
                || !mStartIdleSignal) {
            return;
        }
        // When no queue is found, only the delayed fallback starts IDLE.
        MessageQueue mainQueue = Tools.findMessageQueue(Looper.getMainLooper());
        if (mainQueue != null) {
            mainQueue.addIdleHandler(this);
        }
        mHandler.postDelayed(mIdleRun, 6000);
    }

    private void tryStartPhaseInteractive(String vName) {


        // An empty or null name still starts the phase; only the listed activities are skipped.
        if (!TextUtils.isEmpty(vName)
                && UNINTERACTIVE_ACTIVITY.contains(vName)) {
            return;
        }

        Log.e("startuptrace", "startuptracexxx==>Start interactive for process:" + MAIN_PROCESS + " by " + vName);
        mEngine.execParallelSync(Phase.INTERACTIVE.name);
    }

    /**
     * Called by prepare right after construction. IDLE is only ever scheduled for the main
     * process, as tryStartPhaseIdle checks.
     */
    public void now() {
        log("blinkGo process=" + mProcess);
        if (MAIN_PROCESS.equals(mProcess)) {
            mEngine.execParallelSync(Phase.COMMON.name);
        } else if (CHECK_PROCESS.equals(mProcess)) {
            XModuleCenter.setCheckRunning();
            mEngine.startCheck();
        } else {
            mEngine.execSequential(Phase.COMMON.name);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the home activity is tracked; its first pre-draw ends startup measurement in
        // onPreDraw.
        if (MAIN_ACTIVITY.equals(activity.getClass().getName())) {
            mMainActivityRef = new SoftReference<>(activity);
            activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onLaunchActivity(Intent intent) {
        if (intent != null) {
            log("onLaunchActivity intent:" + intent);
            String vName = intent.getComponent().getClassName();
            // The phase request comes before forwarding, so hook listeners see the launch after
            // INTERACTIVE has been asked for.
            tryStartPhaseInteractive(vName);
            if (!mAMSCallbacks.isEmpty()) {
                for (Object callback : mAMSCallbacks.toArray()) {
                    ((AMSHook.HookCallback) callback).onLaunchActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean queueIdle() {
        Log.e(TAG, "reach queue idle!");
        if (mIdleStarted) {
            Log.e(TAG, "reach queue idle, but phase idle has been already started!");
            return false;
        }
        Log.e(TAG, "start phase idle via queueIdle callback!");
        // Cancels the six-second fallback before starting IDLE here.
        mHandler.removeCallbacks(mIdleRun);
        mIdleRun.run();
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onPreDraw() {
        // One-shot: stops all activity callbacks and this listener, so home activities created
        // later are not measured again.
        mApp.unregisterActivityLifecycleCallbacks(this);
        Activity mainActivity = mMainActivityRef.get();
        if (mainActivity != null) {
            mainActivity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // Reporting is deferred to the next frame on API 16 and above, or to a later main-loop
        // message on older devices, instead of running inside the pre-draw pass.
        if (Build.VERSION.SDK_INT >= 16) {
            Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    reportBootInfo();
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportBootInfo();
                }
            });
        }
        // Returning true lets the current draw go ahead.
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!mAMSCallbacks.isEmpty()) {
            for (Object callback : mAMSCallbacks.toArray()) {
                ((AMSHook.HookCallback) callback).onNewIntent(intent);
            }
        }
    }

    /**
     * Each built module with a non-null value is registered in XModuleCenter under its node name,
     * where the factory's lookups can reach it.
     */
    @Override
    public void onNodeExeced(String process, BlinkEngine engine, String name, Object module) {
        log("onNodeExeced process=" + process + " name=" + name);
        if (module != null) {
            XModuleCenter.addModule(name, module);
        }
    }

    @Override
    public void onPhaseFinish(String process, BlinkEngine engine, String phaseName) {
        log("onPhaseFinish process=" + process + " phase=" + phaseName);
        // Follow-ups run for the main process only: INTERACTIVE finishing marks the blink end and
        // may schedule IDLE, and IDLE finishing closes the engine on the main thread.
        if (process.equals(MAIN_PROCESS)) {
            if (phaseName.equals(Phase.INTERACTIVE.name)) {
                TaoBaoApplication.bootMark("BLINK-END");
                tryStartPhaseIdle();
            } else if (phaseName.equals(Phase.IDLE.name)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sFishBlink.mEngine.close();
                    }
                });
            }
        }
    }

    @Override
    public void onPhaseStart(String process, BlinkEngine engine, String phaseName) {
        log("onPhaseStart process=" + process + " phase=" + phaseName);
    }

    /**
     * Returns quietly outside the main process or before COMMON and INTERACTIVE complete, but
     * throws if those hold and canTriggerIdle was never called.
     */
    public void runPhaseIdleImmediately() {
        Log.e(TAG, "command run idle immediately!");
        if (!MAIN_PROCESS.equals(mProcess)
                || !mEngine.isPhaseCompleted(Phase.COMMON.name, Phase.INTERACTIVE.name)) {
            return;
        }

        if (!mStartIdleSignal) {
            throw new RuntimeException("Need run idle immediately, but not receive trigger idle signal yet!");
        }

        if (mIdleStarted) {
            Log.e(TAG, "command run idle immediately， but phase idle has been already started! Just waitting.");
            return;
        }

        mHandler.removeCallbacks(mIdleRun);
        mIdleRun.run();
    }

    /**
     * Sends each numeric value of one cost event as its own performance record; text values such
     * as type and level are skipped.
     */
    private void tryUpload2Local(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            return;
        }
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String val = params.get(key);
            if (!TextUtils.isEmpty(val)) {
                //匹配数字
                Boolean matched = val.matches("-?[0-9]+.*[0-9]*");
                if (matched == null || !matched) {
                    continue;
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("utdid", UTDevice.getUtdid(XModuleCenter.getApplication()));
                map.put("timestamp", String.valueOf(System.currentTimeMillis()));
                map.put("type", "app-startup");
                map.put("value", val);

                // Example: key HomeActivity_render gives page HomeActivity and subtype render,
                // while a stage key such as BLINK gives page app-startup and subtype BLINK.
                if (!TextUtils.isEmpty(key) && key.contains("Activity_")) {
                    String[] subs = key.split("_");
                    map.put("page", subs[0]);
                    if (subs.length > 1) {
                        map.put("subtype", subs[1]);
                    }
                } else {
                    map.put("page", "app-startup");
                    map.put("subtype", key);
                }
                map.put("version", XModuleCenter.moduleForProtocol(PEnv.class).getVersion());
                map.put("os", "android" + "##" + Build.BRAND + "##" + Build.MODEL + "##" + Build.VERSION.RELEASE);
                PerformancePlugin.sendPerformance(map);
            }
        }
    }
}
