/*
 * Serves remote switches and settings from Orange under the PRemoteConfigs protocol. init builds
 * the Orange config from the environment module and subscribes one static listener to ALL_GROUPS.
 * The first update from that listener sets sLoadFormCache, and every update is passed on to the
 * registered RemoteConfigChangedListeners. Synchronous reads go through a cached per-key
 * FetchRecord that returns the Orange value or a default, and the typed overloads parse that
 * string. fetchValue instead polls Orange through Fetcher until a value appears or its tries run
 * out.
 */
package com.taobao.android.remoteobject.orange;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.remoteconfig.ConfigFetchListener;
import com.taobao.idlefish.protocol.remoteconfig.OnValueFetched;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.remoteconfig.RemoteConfigChangedListener;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigLocal;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@FishModule(protocol = "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs")
public class RemoteConfigs implements PRemoteConfigs {
    /**
     * Groups that the Orange listener is registered for in init and that getAllValuesDesc dumps;
     * groups outside this list get no change notifications.
     */
    private final static String[] ALL_GROUPS = new String[]{"android_poplayer", "android_switch", "android_switch_high", "android_setting", "d3_abtest", "codetrack"};

    private static final String DEFAULT_GROUP = "android_switch";

    /**
     * With MIN_FETCH_GAP, a key that never appears is reported failed about 45 s after fetchValue:
     * one immediate try plus nine delayed ones, each 5000 ms apart.
     */
    static final long MAX_FETCH_TRY_COUNT = 10;

    static final long MIN_FETCH_GAP = 5 * 1000;

    /**
     * Passed to Orange as the default so that an unset key can be told apart from a stored value;
     * a stored value equal to this string would also read as unset.
     */
    static final String IMPOSSIBLE_VALUE = "NO_VALUE-(_>#$&@!8haj-+|}%{*]/[)";

    private final Fetcher mFetcher;

    /**
     * Stays false until the first Orange update for any group in ALL_GROUPS; it is written by
     * OrangeUpdateListener and read by isOrangeConfigInit, and volatile makes that write visible
     * to readers on other threads.
     */
    static volatile boolean sLoadFormCache = false;

    /**
     * Static, so it is shared by every instance, and guarded by synchronizing on the set itself;
     * registering the same listener twice keeps a single entry.
     */
    private static final Set<RemoteConfigChangedListener> sListeners = new HashSet<>();

    /**
     * Keyed by the group name's length followed by uniqOf(groupName, valueName).
     */
    private final Map<String, FetchRecord> mRecords = new ConcurrentHashMap<>();

    private final static OConfigListener sOrangeConfigListener = new OrangeUpdateListener();


    public RemoteConfigs() {
        mFetcher = new Fetcher(this);
    }

    public static void log(String msg) {
        Log.d("OrangeConfig", msg);
    }

    static void notifyConfigChanged(String groupName) {
        log("notifyConfigChanged groupName=" + groupName);

        RemoteConfigChangedListener[] listeners;

        // Listeners are copied under the lock and called outside it, so an onChange that registers
        // or unregisters a listener cannot hit a concurrent modification or hold up other threads.
        synchronized (sListeners) {
            listeners = new RemoteConfigChangedListener[sListeners.size()];
            sListeners.toArray(listeners);
        }

        for (RemoteConfigChangedListener listener : listeners) {
            if (listener != null) {
                log("notifyConfigChanged listener=" + listener.getClass());
                listener.onChange(groupName);
            }
        }
    }

    public static String uniqOf(String groupName, String valueName) {
        // Example: ("android_switch", "foo") gives "android_switch_foo". The result alone is
        // ambiguous, so getValue prefixes the group length.
        return groupName + "_" + valueName;
    }


    @Override
    public void enterBackground() {
        OrangeConfigLocal.getInstance().enterBackground();
    }

    @Override
    public void enterForeground() {
        OrangeConfigLocal.getInstance().enterForeground();
    }

    @Override
    public void fetchValue(String valueName, Object defaultValue, OnValueFetched listener) {
        fetchValue(DEFAULT_GROUP, valueName, defaultValue, listener);
    }

    @Override
    public void fetchValue(String groupName, String valueName, final Object defaultValue, final OnValueFetched listener) {
        // A null listener makes the call a no-op, and Orange is never polled.
        if (listener == null) {
            return;
        }

        mFetcher.addFetchOnce(groupName, valueName, defaultValue, listener);
    }

    @Override
    public String getAllValuesDesc() {
        StringBuilder sb = new StringBuilder("Orange Values:\n");

        // Only groups in ALL_GROUPS are listed, and a group with a null or empty map is left out
        // entirely.
        for (String groupName : ALL_GROUPS) {

            Map values = getValues(groupName);
            if (values != null && !values.isEmpty()) {
                sb.append("\n########" + groupName + "########\n");
                for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
                    sb.append(">>" + entry.getKey() + "=" + entry.getValue() + "\n");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public String getDefaultGroup() {
        return DEFAULT_GROUP;
    }

    @Override
    public int getValue(String valueName, int defValue) {
        try {
            // The default goes down as a string, so an unset key parses back to it. A non-numeric
            // stored value such as "abc" throws NumberFormatException and yields defValue.
            return Integer.valueOf(getValue(valueName, String.valueOf(defValue)));
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public int getValue(String groupName, String valueName, int defValue) {
        try {
            // Same parse-or-default rule as the int overload above, but for an explicit group.
            return Integer.valueOf(getValue(groupName, valueName, String.valueOf(defValue)));
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public long getValue(String valueName, long defValue) {
        try {
            // Same as the int overloads, but parsed with Long.valueOf.
            return Long.valueOf(getValue(valueName, String.valueOf(defValue)));
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public long getValue(String groupName, String valueName, long defValue) {
        try {
            return Long.valueOf(getValue(groupName, valueName, String.valueOf(defValue)));
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public String getValue(String valueName, String defValue) {
        return getValue(DEFAULT_GROUP, valueName, defValue);
    }

    @Override
    public String getValue(String groupName, String valueName, String defValue) {
        // The length prefix keeps pairs apart that uniqOf alone would merge: ("a_b", "c") gives
        // "3:a_b_c" while ("a", "b_c") gives "1:a_b_c".
        String uniq = groupName.length() + ":" + uniqOf(groupName, valueName);

        // The record keeps the default from the first read of a key. After getValue(g, k, "5"), a
        // later getValue(g, k, "7") still returns "5" while the key is unset, and the typed
        // overloads inherit this.
        FetchRecord record = mRecords.get(uniq);
        if (record == null) {
            record = new FetchRecord(this, groupName, valueName, defValue);
            mRecords.put(uniq, record);
        }

        // tryFetch asks Orange on every call; the record holds only the key and default, never a
        // value, so updates show up on the next read.
        return record.tryFetch();
    }

    @Override
    public boolean getValue(String groupName, String valueName, boolean defValue) {
        try {
            // Boolean.valueOf does not throw, and any string other than "true" in any case, such
            // as "1", becomes false.
            return Boolean.valueOf(getValue(groupName, valueName, String.valueOf(defValue)));
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public boolean getValue(String valueName, boolean defValue) {
        try {
            return Boolean.valueOf(getValue(valueName, String.valueOf(defValue)));
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public <T> T getValueObject(String valueName, Class<T> defValue) {
        return getValueObject(DEFAULT_GROUP, valueName, defValue);
    }

    @Override
    public <T> T getValueObject(String groupName, String valueName, Class<T> defValue) {
        try {
            // The empty-string default shares the key's cached record, and any exception while
            // parsing the JSON yields null.
            return JSON.parseObject(getValue(groupName, valueName, ""), defValue);
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    public Map<String, String> getValues(String groupName) {
        return OrangeConfig.getInstance().getConfigs(groupName);
    }

    public String getVauleByOrange(String groupName, String valueName, String defaultValue) {
        return OrangeConfig.getInstance().getConfig(groupName, valueName, defaultValue);
    }

    @Override
    @ModuleInit(process = {"main", "channel", "recoveryModel", "triver"}, phase = "common", initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.xexecutor.PExecutor"})
    public void init(Application application) {
        log("init");

        OConfig config;
        OConfig.Builder builder = new OConfig.Builder();
        // App key and version come from PEnv, which is also listed in initDepends.
        builder.setAppKey(XModuleCenter.moduleForProtocol(PEnv.class).getAppKey());
        builder.setAppVersion(XModuleCenter.moduleForProtocol(PEnv.class).getVersion());

        ApiEnv env = XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class);
        // The Orange environment is chosen by API host: the release host maps to ONLINE and the
        // pre-release host to PREPARE, and any other host leaves the builder's env mode unset.
        if (ApiEnv.Release.getHost().equals(env.getHost())) {
            builder.setEnvMode(OConstant.ENV.ONLINE.getEnvMode());
        } else if (ApiEnv.PreRelease.getHost().equals(env.getHost())) {
            builder.setEnvMode(OConstant.ENV.PREPARE.getEnvMode());
        }

        config = builder.build();
        OrangeConfig.getInstance().init(application, config);

        OrangeConfig.getInstance().getConfigs(DEFAULT_GROUP);

        OrangeConfig.getInstance().registerListener(ALL_GROUPS, sOrangeConfigListener, false);
    }

    @Override
    public boolean isOrangeConfigInit() {
        // This reports whether an Orange update has arrived yet, not whether init has run.
        return sLoadFormCache;
    }

    @Override
    public void registerConfigChangedListener(RemoteConfigChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (sListeners) {
            sListeners.add(listener);
        }

        log("registerConfigChangedListener listener=" + listener.getClass());
    }

    @Override
    public void unregisterConfigChangedListener(RemoteConfigChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (sListeners) {
            sListeners.remove(listener);
        }

        log("unregisterConfigChangedListener listener=" + listener.getClass());
    }

    /**
     * Orange update listener for ALL_GROUPS: the first update marks the configs as loaded, and each
     * one is handed on to the registered RemoteConfigChangedListeners.
     */
    static class OrangeUpdateListener implements OConfigListener {

        @Override
        public void onConfigUpdate(String groupName, Map<String, String> args) {
            // The flag is set before listeners run, so onChange already sees isOrangeConfigInit as
            // true.
            RemoteConfigs.sLoadFormCache = true;
            RemoteConfigs.notifyConfigChanged(groupName);
        }
    }

    /**
     * One key read through RemoteConfigs.getValue: its group, name and the default given on its first
     * read. tryFetch reads Orange each time and falls back to that default while the key is unset.
     */
    static class FetchRecord {
        final RemoteConfigs owner;
        final String groupName;
        final String valueName;
        final String defValue;
        /**
         * The plain uniqOf form without the length prefix; only log messages use it.
         */
        final String uniq;

        FetchRecord(RemoteConfigs owner, String groupName, String valueName, String defValue) {
            this.owner = owner;
            this.groupName = groupName;
            this.valueName = valueName;
            this.defValue = defValue;
            this.uniq = RemoteConfigs.uniqOf(groupName, valueName);
        }

        /**
         * Returns null while the key is unset and there is no default.
         */
        String fetchRaw() {
            // Comparing against the sentinel, not null, is what separates "unset" from any stored
            // value.
            String value = owner.getVauleByOrange(groupName, valueName, RemoteConfigs.IMPOSSIBLE_VALUE);
            if (RemoteConfigs.IMPOSSIBLE_VALUE.equals(value)) {
                return null;
            }
            return value;
        }

        String tryFetch() {
            String value = fetchRaw();
            // Fetcher builds its records with a null default, so for them this stays null while
            // the key is unset.
            return value != null ? value : defValue;
        }
    }

    /**
     * Delivers one value to a fetchValue listener: at once when Orange has it, else retried every
     * MIN_FETCH_GAP ms, at most MAX_FETCH_TRY_COUNT times, before onFetchFailed gets the default.
     */
    static class Fetcher {
        final RemoteConfigs owner;
        /**
         * Bound to the main looper, so every retry after the first runs on the main thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        Fetcher(RemoteConfigs owner) {
            this.owner = owner;
        }

        void addFetchOnce(final String groupName, final String valueName, final Object defaultValue, final OnValueFetched listener) {
            // This record has a null default, so fetchRaw alone decides success. It is not stored
            // in mRecords, and the caller's defaultValue reaches only onFetchFailed.
            final FetchRecord record = new FetchRecord(owner, groupName, valueName, null);
            // run is called right away, so the first try happens on the caller's thread and can
            // call the listener before addFetchOnce returns.
            new Runnable() {
                // A per-request counter that persists across reposts because the same Runnable
                // instance is reposted.
                int tries = 0;

                @Override
                public void run() {
                    tries++;
                    String value = record.fetchRaw();
                    if (value != null) {
                        RemoteConfigs.log("fetchValue " + record.uniq + "=" + value);
                        // A ConfigFetchListener also receives the group, the name and whether the
                        // value is JSON; any other listener gets only the raw string.
                        if (listener instanceof ConfigFetchListener) {
                            ((ConfigFetchListener) listener).onConfigFetched(groupName, valueName, ConfigFetchListener.isJson(value), value);
                        } else {
                            listener.onFetched(value);
                        }
                    } else if (tries < RemoteConfigs.MAX_FETCH_TRY_COUNT) {
                        // Reposting this same instance keeps the count. The run with tries equal
                        // to 10 is the last one and reports failure.
                        mHandler.postDelayed(this, RemoteConfigs.MIN_FETCH_GAP);
                    } else {
                        RemoteConfigs.log("fetchValue failed " + record.uniq);
                        // The caller's default is handed back unchanged, with no parsing or
                        // conversion.
                        listener.onFetchFailed(defaultValue);
                    }
                }
            }.run();
        }
    }
}
