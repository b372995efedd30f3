/*
 * Collects analytics events from the UT SDK and from direct calls, routes them by event ID to
 * registered observers, and uploads the ones matching a server-sent filter config in batches. init
 * decides from a stored switch whether to hook into the SDK, applies any config cached for the
 * logged-in nick, and fetches a fresh config on login or when the app returns to the foreground.
 * Each fetched config that differs from the last one is saved per nick and rebuilds a single batch
 * observer. That observer matches events against the config rules and queues hits into a batcher,
 * which flushes through uploadUtData. Observer bookkeeping is kept in three structures that
 * addObserver and removeObserver update together.
 */
package com.taobao.fleamarket.business.professorx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.analytics.core.config.UTClientConfigMgr;
import com.alibaba.fastjson.JSON;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.fleamarket.business.omega.protocol.ApiGetUtConfigRequest;
import com.taobao.fleamarket.business.omega.protocol.ApiGetUtConfigResponse;
import com.taobao.fleamarket.business.omega.protocol.ApiPostUtListRequest;
import com.taobao.fleamarket.business.omega.protocol.ApiPostUtListResponse;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.fishkv.PKV;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.callback.LoginCallBack;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.tbs.PUtCollector;
import com.taobao.idlefish.protocol.tbs.UtData;
import com.taobao.idlefish.protocol.tbs.UtDataObserver;
import com.taobao.idlefish.ui.util.FishToast;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.ut.mini.UTAnalytics;
import com.ut.mini.module.plugin.UTPlugin;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UT拦截器
 */
@FishModule(
        protocol = "com.taobao.idlefish.protocol.tbs.PUtCollector"
)
public class XProfUtCollector extends UTPlugin implements PActivityLifecycleContext.AppLifecycleCallback, PUtCollector {

    /**
     * Tag used only for the warning logged when destroy fails.
     */
    private static final String TAG = "OmegaUtCollector";
    private static final char WILDCARD_CHAR = '*';
    private static final String CONFIG_KEY_PREFIX = "omega_ut_config_";
    /**
     * Static, so it keeps its value across instances; it is loaded from preferences only in debug
     * builds, at the end of init.
     */
    public static boolean toastTipEnabled = false;
    /**
     * Null until isOmegaEnabled first reads the stored switch; onEventDispatch treats null the
     * same as true, so events flow before the switch is known.
     */
    private Boolean omegaEnabled = null;
    /**
     * Maps an event ID to the observers subscribed to it; dispatchToObservers reads only this
     * structure.
     */
    private SparseArray<List<UtDataObserver>> observersByEventId;
    /**
     * Registration order of observers; index i here pairs with index i of observerEventIds, which
     * removeObserver relies on to find the IDs to unsubscribe.
     */
    private List<UtDataObserver> observers;
    /**
     * Event ID lists passed to addObserver, kept index-aligned with observers.
     */
    private List<List<Integer>> observerEventIds;
    /**
     * The one observer built from the current server config; applyConfig replaces it each time a
     * config with at least one usable event ID arrives.
     */
    private UtDataObserver batchObserver;
    /**
     * Last config received from the network, compared by updateConfig to skip unchanged responses;
     * init does not fill it from the cached copy, so the first network response is always applied.
     */
    private ApiGetUtConfigResponse.Data cachedConfig;
    private LoginCallBack mLoginCallBack;
    /**
     * Guards against registering the lifecycle callback more than once, since requestConfig's
     * success path calls registerLifecycle on every response.
     */
    private boolean lifecycleRegistered = false;

    @ModuleInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.tbs.PTBS",
            "com.taobao.idlefish.protocol.net.PApiContext", "com.taobao.idlefish.protocol.login.PLogin",
            "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"}, phase = "common", thread = "main")
    public void init(Application application) {
        // The collections are created before anything else because addObserver, called indirectly
        // by applyConfig below, writes to them.
        observersByEventId = new SparseArray<>();
        observers = new ArrayList<>();
        observerEventIds = new ArrayList<>();
        // When the stored switch is off, no SDK plugin, login listener or config fetch is set up,
        // but addObserver still works for callers.
        boolean enabled = isOmegaEnabled();
        if (enabled) {
            UTAnalytics.getInstance().registerPlugin(this);
            // Restores the filter rules saved for the current nick so matching starts before the
            // network responds; returns null when no one is logged in.
            ApiGetUtConfigResponse.Data data = loadCachedConfig();
            if (data != null) {
                applyConfig(data);
            }

            // The listener triggers requestConfig after each successful login; when already logged
            // in the fetch is started right away below.
            XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().registerLoginListener(getLoginCallBack());
            if (XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
                requestConfig();
            }
        }

        // Runs after isOmegaEnabled above, so the debug toast inside it only shows if the static
        // flag was already true.
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            toastTipEnabled = XModuleCenter.getApplication()
                    .getSharedPreferences("OmegaConfig", Context.MODE_PRIVATE)
                    .getBoolean("enable_toast_tip", false);
        }
    }

    /**
     * 根据eventId和arg1,arg2,arg3拦截指定数据
     */
    @Override
    public Map<String, String> onEventDispatch(String page, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {

        // Only an explicit false stops dispatch; null (switch not read yet) lets events through.
        if (!(omegaEnabled == null || omegaEnabled)) {
            // 关闭拦截
            return null;
        }

        try {
            // Works on a copy so the SDK's map is not changed, and strips the SDK's own
            // bookkeeping keys so observers and uploads see only the caller's custom args.
            Map<String, String> filteredArgs = new HashMap<>();
            if (args != null) {
                filteredArgs.putAll(args);
                filteredArgs.remove("APPKEY");
                filteredArgs.remove("PAGE");
                filteredArgs.remove("ARG1");
                filteredArgs.remove("ARG2");
                filteredArgs.remove("ARG3");
                filteredArgs.remove("EVENTID");
                filteredArgs.remove("SDKTYPE");
                filteredArgs.remove("UTPVID_T");
            }

            // Synchronously calls every observer registered for this event ID on the caller's
            // thread.
            dispatchToObservers(new UtData(page, eventId, arg1, arg2, arg3, filteredArgs));

        } catch (Throwable t) {
            // Debug builds rethrow so faults surface; release builds log the stack trace and
            // swallow it so analytics never crashes the caller.
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw t;
            }

            XModuleCenter.moduleForProtocol(PTBS.class)
                    .errorLog("check_omega_intercept", android.util.Log.getStackTraceString(t));
        }

        return null;
    }

    public void w(String page, Map arg) {
    }

    public void b(String page, Map arg, String returnedArgs) {
    }

    public void h(String eventId, String page, Map params) {

    }

    @Override
    public int[] getAttentionEventIds() {
        // The page, click and custom event IDs declared to the analytics SDK.
        return new int[]{
                PTBS.EVENT_ID_PAGE,
                PTBS.EVENT_ID_CLICK,
                PTBS.EVENT_ID_CUSTOM
        };
    }

    @Override
    public void onSwitchBackground(Application application, Activity activity) {
    }

    @Override
    public void onSwitchFrontground(Application application, Activity activity) {
        // Re-fetches the config each time the app comes to the foreground; this callback is only
        // registered after the first successful fetch.
        requestConfig();
    }

    public void V(Map arg) {
    }

    /**
     * Package-private so the batcher can call it through the method reference in
     * registerBatchObserver.
     */
    final void uploadUtData(List<UtData> dataList) {
        // Nothing is sent while logged out; the passed batch is simply dropped.
        if (!XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
            return;
        }
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        StringBuilder dataSb = new StringBuilder();
        // Each item becomes URL-encoded JSON and items are joined with "#####", e.g. two reports
        // give "enc1#####enc2"; null items and items that fail to encode are skipped.
        for (int i = 0; i < dataList.size(); i++) {
            UtData utData = dataList.get(i);
            if (utData == null) {
                continue;
            }

            ApiPostUtListRequest.ReportDO reportData = toReportData(utData);
            if (reportData == null) {
                continue;
            }

            try {
                dataSb.append(URLEncoder.encode(JSON.toJSONString(reportData), "utf-8"));
                if (i != dataList.size() - 1) {
                    dataSb.append("#####");
                }
            } catch (Exception e) {
                XModuleCenter.moduleForProtocol(PTBS.class)
                        .errorLog("omega_upload_data_transfer", android.util.Log.getStackTraceString(e));
            }
        }
        String utStr = dataSb.toString();

        // 上传数据
        if (!TextUtils.isEmpty(utStr)) {
            ApiPostUtListRequest request = new ApiPostUtListRequest();
            request.utLogs = utStr;
            // Both callbacks are empty: the result is ignored and failed uploads are not retried.
            XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new ApiCallBack<ApiPostUtListResponse>() {
                @Override
                public void onSuccess(ApiPostUtListResponse data) {
                }

                @Override
                public void onFailed(String code, String msg) {
                }
            });
        }
    }

    @Override
    public void addObserver(UtDataObserver utDataObserver, List<Integer> eventIds) {
        // A null list is rejected rather than treated as empty, so an observer is never recorded
        // without its IDs.
        if (utDataObserver == null || eventIds == null) {
            return;
        }

        // An observer already present is ignored, even if the second call names different event
        // IDs.
        if (observers.contains(utDataObserver)) {
            return;
        }

        observers.add(utDataObserver);
        observerEventIds.add(eventIds);
        // A repeated ID in eventIds adds the observer to that bucket twice, so it would get each
        // such event twice; applyConfig removes repeats before calling here.
        for (Integer eventId : eventIds) {
            List<UtDataObserver> observerList = observersByEventId.get(eventId);
            if (observerList == null) {
                observerList = new ArrayList<>();
                observersByEventId.put(eventId, observerList);
            }

            observerList.add(utDataObserver);
        }
    }

    @Override
    public void removeObserver(UtDataObserver utDataObserver) {
        // Null is a no-op, which lets callers pass batchObserver before any config has created it.
        if (utDataObserver == null) {
            return;
        }

        if (!observers.contains(utDataObserver)) {
            return;
        }

        // The index is taken before removal so the matching entry in observerEventIds can still be
        // found.
        int position = observers.indexOf(utDataObserver);
        observers.remove(utDataObserver);

        if (position < observerEventIds.size()) {
            List<Integer> eventIds = observerEventIds.get(position);
            if (eventIds == null) {
                return;
            }

            // Removes by equality, so the first list equal to this observer's IDs is removed.
            observerEventIds.remove(eventIds);
            for (Integer eventId : eventIds) {
                List<UtDataObserver> observerList = observersByEventId.get(eventId);
                if (observerList != null) {
                    observerList.remove(utDataObserver);
                }
            }
        }
    }

    /**
     * Undoes what init and requestConfig registered: the login listener, the lifecycle callback
     * and the batch observer; failures are logged as warnings instead of thrown.
     */
    public void destroy() {
        try {
            if (mLoginCallBack != null) {
                XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().unregisterLoginListener(getLoginCallBack());
            }
            unregisterLifecycle();
            removeObserver(batchObserver);
            batchObserver = null;
        } catch (Exception e) {
            com.taobao.idlefish.xframework.util.Log.w(TAG, e.getMessage());
        }
    }

    @Override
    public boolean isOmegaEnabled() {
        // The result is cached, so the stored preference and the remote lookup happen at most once
        // per instance unless an exception interrupts before the field is set.
        if (omegaEnabled != null) {
            return omegaEnabled;
        }

        try {
            SharedPreferences sharedPreferences = XModuleCenter.getApplication().getSharedPreferences("omega_on_off", Context.MODE_PRIVATE);
            // Defaults to enabled when nothing has been stored yet.
            omegaEnabled = sharedPreferences.getBoolean("670", true);
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                if (toastTipEnabled)
                    FishToast.showShort(XModuleCenter.getApplication(), "Omega缓存开关配置：" + omegaEnabled);
            }
            // Asynchronously asks remote config for the current value; the answer updates the
            // field at once and is stored for the next start, but hooks already skipped or made by
            // init are not redone.
            XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                    .fetchValue("android_switch_high",
                            "omega_on_off_670",
                            null,
                            new PRemoteConfigs.RemoteConfigCallback<String>() {
                                @Override
                                public void onRemoteConfigReady(String key, String value) {
                                    // Any value other than the exact string "false", including
                                    // null, turns the feature on.
                                    omegaEnabled = !"false".equals(value);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("670", omegaEnabled);
                                    editor.apply();
                                }
                            });
        } catch (Throwable t) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw t;
            }
            // On failure in release builds reports enabled; if the field was never set it stays
            // null and the next call tries again.
            return true;
        }

        return omegaEnabled;
    }

    @Override
    public void sendOmegaEvent(String arg, String arg2, String arg3, Map<String, String> args) {
        // Lets callers emit a custom event with no page through the same path as SDK events.
        onEventDispatch(null, PTBS.EVENT_ID_CUSTOM, arg, arg2, arg3, args);
    }

    @Override
    public void trySendUtEvent(String page, int eventId, String arg, String arg2, String arg3, Map<String, String> params) {
        // Dispatches here only when the value under "sw_plugin" is not the string "true"; when it
        // is, this call does nothing.
        Object switchValue = UTClientConfigMgr.a().get("sw_plugin");
        if (!"true".equals(switchValue))
            // 插件开关未开启
            onEventDispatch(page, eventId, arg, arg2, arg3, params);
    }

    /**
     * Configs are stored per nick under CONFIG_KEY_PREFIX + nick, so each account keeps its own
     * rules; no nick means no cached config.
     */
    private ApiGetUtConfigResponse.Data loadCachedConfig() {
        String nick = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick();
        if (TextUtils.isEmpty(nick)) {
            return null;
        }

        return XModuleCenter.moduleForProtocol(PKV.class).getGlobalKV()
                .getObject(CONFIG_KEY_PREFIX + nick, ApiGetUtConfigResponse.Data.class);
    }

    /**
     * Copies the routing fields and timestamp into the upload shape; the page is not carried over
     * and the event ID is sent as a string.
     */
    private static ApiPostUtListRequest.ReportDO toReportData(UtData utData) {
        ApiPostUtListRequest.ReportDO ret = null;

        if (utData != null) {
            ret = new ApiPostUtListRequest.ReportDO();
            ret.eventId = String.valueOf(utData.eventId);
            ret.arg1 = utData.arg1;
            ret.arg2 = utData.arg2;
            ret.arg3 = utData.arg3;
            ret.args = utData.args;
            ret.timeStamp = utData.timeStamp;
        }

        return ret;
    }

    /**
     * Writes to the same per-nick key loadCachedConfig reads; skipped when no nick is available.
     */
    private void saveConfig(ApiGetUtConfigResponse.Data data) {
        String nick = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick();
        if (TextUtils.isEmpty(nick)) {
            return;
        }

        XModuleCenter.moduleForProtocol(PKV.class).getGlobalKV()
                .putObject(CONFIG_KEY_PREFIX + nick, data);
    }

    private void registerBatchObserver(List<Integer> eventIds, List<ApiGetUtConfigResponse.Data.UtConfig> configs, int maxEvents, long interval) {
        // A new batcher per config; it receives the size and time limits chosen in applyConfig and
        // hands full batches to uploadUtData.
        final XProfDataBatcher<UtData> batcher = new XProfDataBatcher<>(this::uploadUtData, maxEvents, interval);
        batchObserver = new UtDataObserver() {
            @Override
            public void onReceiveUtData(UtData utData) {
                // Only events that match one of the config rules are queued; the rest are dropped
                // by this observer.
                if (matchesConfig(configs, utData)) {
                    batcher.enqueue(utData);
                }
            }
        };

        addObserver(batchObserver, eventIds);
    }

    /**
     * Returns true when the new config is the same object or has the same md5 as the last one,
     * telling requestConfig to skip saving and re-applying; in every case the new object becomes
     * cachedConfig.
     */
    private boolean updateConfig(ApiGetUtConfigResponse.Data configData) {
        if (cachedConfig == configData) {
            return true;
        }

        if (!(cachedConfig == null || configData == null)) {
            if (TextUtils.equals(cachedConfig.md5, configData.md5)) {
                cachedConfig = configData;
                return true;
            }

            cachedConfig = configData;
            return false;
        }

        cachedConfig = configData;
        return false;
    }

    /**
     * A rule matches when its eventIdInt equals the event's ID, each of arg1 to arg3 matches its
     * pattern, and every non-empty key in its args map matches the event's value for that key; the
     * first matching rule wins.
     */
    private boolean matchesConfig(List<ApiGetUtConfigResponse.Data.UtConfig> configs, UtData param) {
        if (configs != null && configs.size() != 0 && param != null) {
            ApiGetUtConfigResponse.Data.UtConfig lastConfig = null;
            boolean valid = false;

            for (ApiGetUtConfigResponse.Data.UtConfig config : configs) {
                if (config == null) {
                    continue;
                }

                lastConfig = config;
                if (config.eventIdInt != param.eventId) {
                    continue;
                }

                String arg1 = normalizeValue(param.arg1);
                // The lowercased values are written back into the shared UtData, so observers
                // called after this one see the lowercased arg1 to arg3.
                param.arg1 = arg1;
                if (!matchesPattern(config.arg1, arg1)) {
                    continue;
                }

                String arg2 = normalizeValue(param.arg2);
                param.arg2 = arg2;
                if (!matchesPattern(config.arg2, arg2)) {
                    continue;
                }

                String arg3 = normalizeValue(param.arg3);
                param.arg3 = arg3;
                if (!matchesPattern(config.arg3, arg3)) {
                    continue;
                }

                boolean argsMatch = true;
                if (config.args != null) {
                    // A rule with an args map cannot match an event that has no args.
                    if (param.args == null) {
                        continue;
                    }

                    for (String key : config.args.keySet()) {
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }

                        String patternValue = config.args.get(key);
                        // Only the event value is lowercased; the rule's pattern is compared as
                        // sent.
                        String paramValue = normalizeValue(param.args.get(key));
                        if (matchesPattern(patternValue, paramValue)) {
                            continue;
                        }

                        argsMatch = false;
                        break;
                    }
                }

                if (!argsMatch) {
                    continue;
                }

                valid = true;
                break;
            }

            boolean returnValue = valid;
            // In debug builds the matching rule's desc is attached to the event; lastConfig is
            // that rule because the loop breaks right after a match.
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug() && valid) {
                param.desc = lastConfig.desc;
                returnValue = true;
            }

            return returnValue;
        }

        return false;
    }

    private void dispatchToObservers(UtData utData) {
        // Events whose ID has no subscribers are dropped silently.
        List<UtDataObserver> observers = observersByEventId.get(utData.eventId);
        if (observers != null) {
            for (UtDataObserver observer : observers) {
                observer.onReceiveUtData(utData);
            }
        }
    }

    /**
     * Turns a config into a batch observer; returns true for any non-null config even when no rule
     * is usable and nothing is registered.
     */
    private boolean applyConfig(ApiGetUtConfigResponse.Data data) {
        if (data == null) {
            return false;
        }

        long interval;
        // A missing or non-numeric interval (valueOf throws NumberFormatException on null) and an
        // interval of zero both fall back to 3000.
        try {
            interval = Long.valueOf(data.interval);
        } catch (NumberFormatException e) {
            interval = 3000;
        }

        if (interval == 0) {
            interval = 3000;
        }

        int maxEventCnt;
        try {
            // Same fallback for the batch size, e.g. "" or "0" gives 20.
            maxEventCnt = Integer.valueOf(data.maxEventCnt);
        } catch (NumberFormatException e) {
            maxEventCnt = 20;
        }

        if (maxEventCnt == 0) {
            maxEventCnt = 20;
        }

        List<ApiGetUtConfigResponse.Data.UtConfig> configs = data.configs;
        if (configs != null && configs.size() > 0) {
            List<Integer> eventIds = new ArrayList<>();
            List<ApiGetUtConfigResponse.Data.UtConfig> subConfigs = new ArrayList<>();

            // Rules with an empty or non-numeric eventId are dropped; the rest get eventIdInt
            // filled in for matchesConfig, and each distinct ID is subscribed once, e.g. rules for
            // 2101, 2101 and 19999 give eventIds [2101, 19999] with all three rules kept.
            for (ApiGetUtConfigResponse.Data.UtConfig config : configs) {
                if (config != null) {
                    if (!TextUtils.isEmpty(config.eventId)) {
                        try {
                            config.eventIdInt = Integer.parseInt(config.eventId);
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        subConfigs.add(config);
                        if (!eventIds.contains(config.eventIdInt)) {
                            eventIds.add(config.eventIdInt);
                        }
                    }
                }
            }

            // With no usable IDs the previous batch observer stays in place; otherwise it is
            // replaced, and removal must come first because registerBatchObserver overwrites the
            // field.
            if (eventIds.size() > 0) {
                removeObserver(batchObserver);
                registerBatchObserver(eventIds, subConfigs, maxEventCnt, interval);
            }
        }

        return true;
    }

    private static String normalizeValue(String value) {
        // Null and empty values pass through unchanged so matchesPattern can still tell them
        // apart.
        return TextUtils.isEmpty(value) ? value : value.toLowerCase();
    }

    /**
     * A null pattern matches anything, and a pattern identical to the value matches. Otherwise
     * characters are compared from the start until the first '*' or the end of the pattern, so the
     * value must be at least as long as the pattern: "ab*" matches "abc", "ab" also matches "abc",
     * "abc" does not match "ab", and a null value never matches a non-null pattern.
     */
    private static boolean matchesPattern(String pattern, String value) {
        if (pattern == value || pattern == null) {
            return true;
        }

        if (value != null) {
            int patternLength = pattern.length();
            int valueLength = value.length();

            if (valueLength >= patternLength) {
                int offset = 0;
                boolean matched = true;

                int length;
                for (length = patternLength; length != 0; --length) {
                    char patternChar = pattern.charAt(offset);
                    if (patternChar == '*') {
                        break;
                    }

                    if (patternChar != value.charAt(offset)) {
                        matched = false;
                        break;
                    }

                    ++offset;
                }

                return matched;
            }
        }

        return false;
    }

    /**
     * Created lazily and reused, so register and unregister calls always pass the same instance.
     */
    private LoginCallBack getLoginCallBack() {
        if (mLoginCallBack == null) {
            mLoginCallBack = new LoginCallBack() {

                @Override
                public void onSuccess() {
                    requestConfig();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFailed(int errorCode, String msg) {

                }

                // On logout the listener removes itself, so later logins no longer trigger
                // requestConfig through it; foreground switches still do once the lifecycle
                // callback is registered.
                @Override
                public void onLogout() {
                    if (mLoginCallBack != null) {
                        XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().unregisterLoginListener(getLoginCallBack());
                    }
                }
            };
        }

        return mLoginCallBack;
    }

    private void requestConfig() {
        ApiGetUtConfigRequest request = new ApiGetUtConfigRequest();
        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new ApiCallBack<ApiGetUtConfigResponse>() {
            @Override
            public void onSuccess(ApiGetUtConfigResponse data) {
                // Any successful response, even one without data, turns on foreground re-fetching.
                registerLifecycle();
                if (data == null || data.getData() == null) {
                    return;
                }

                // Unchanged configs stop here; changed ones are saved for the current nick before
                // being applied.
                if (updateConfig(data.getData())) {
                    return;
                }
                saveConfig(data.getData());
                applyConfig(data.getData());
            }

            @Override
            public void onFailed(String code, String msg) {
            }
        });
    }

    private void registerLifecycle() {
        if (lifecycleRegistered) {
            return;
        }

        // When the lifecycle module is not ready the flag stays false, so the next successful
        // config response tries again.
        if (XModuleCenter.moduleReady(PActivityLifecycleContext.class)) {
            XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).registerAppLifecycleCallbacks(this);
            lifecycleRegistered = true;
        }
    }

    private void unregisterLifecycle() {
        if (!lifecycleRegistered) {
            return;
        }

        // Only clears the flag when the callback could really be unregistered, so a later call can
        // retry.
        if (XModuleCenter.moduleReady(PActivityLifecycleContext.class)) {
            XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).unregisterAppLifecycleCallbacks(this);
            lifecycleRegistered = false;
        }
    }
}
