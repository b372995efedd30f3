/*
 * Gives modules string, long and JSON-object storage over Android SharedPreferences. Each call
 * picks its preference file afresh in prefs(): the module name, with the logged-in user id
 * appended for USER stores, opened in multi-process or private mode. Two lazily built process-wide
 * instances, one per mode, serve the global stores. Writes use apply(), so they are queued for
 * disk instead of finishing before the call returns.
 */
package com.taobao.idlefish.storage.fishkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.taobao.idlefish.protocol.fishkv.IFishKV;
import com.taobao.idlefish.protocol.fishkv.PKV;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * {@link IFishKV} over SharedPreferences: one file per module, and for USER stores one per user
 * id; MULTI_PROCESS stores are opened so that other processes' writes are seen.
 */
public class FishKV implements IFishKV {
    /**
     * Both are volatile so the double-checked locking in global(Mode) hands other threads a fully
     * built instance.
     */
    private static volatile FishKV sMultiProcess;
    private static volatile FishKV sPrivate;

    private final Context context;
    private final PKV.Mode mode;
    private final String module;
    private final PKV.StoreType storeType;

    public FishKV(Context context, String module) {
        this(context, module, PKV.StoreType.DEVICE);
    }

    public FishKV(Context context, String module, PKV.StoreType storeType) {
        this(context, PKV.Mode.PRIVATE, module, storeType);
    }

    public FishKV(Context context, PKV.Mode mode, String module, PKV.StoreType storeType) {
        // Holds the application context when there is one, so a long-lived store such as the
        // static singletons does not keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mode = mode;
        this.module = module;
        this.storeType = storeType;
    }

    /**
     * The global store shared by all processes.
     */
    public static FishKV global() {
        return global(PKV.Mode.MULTI_PROCESS);
    }

    public static FishKV global(PKV.Mode mode) {
        // Any mode other than PRIVATE falls through to the multi-process instance.
        if (mode == PKV.Mode.PRIVATE) {
            if (sPrivate == null) {
                synchronized (FishKV.class) {
                    if (sPrivate == null) {
                        sPrivate = new FishKV(XModuleCenter.getApplication(), mode,
                                PKV.GLOBAL_KV_PRIVATE_MODULE_NAME, PKV.StoreType.DEVICE);
                    }
                }
            }
            return sPrivate;
        }
        if (sMultiProcess == null) {
            synchronized (FishKV.class) {
                if (sMultiProcess == null) {
                    sMultiProcess = new FishKV(XModuleCenter.getApplication(), mode,
                            PKV.GLOBAL_KV_MULTI_PROCESS_MODULE_NAME, PKV.StoreType.DEVICE);
                }
            }
        }
        return sMultiProcess;
    }

    /**
     * USER stores are looked up for the user logged in at the time of each call.
     */
    private SharedPreferences prefs() {
        String name = module;
        if (storeType == PKV.StoreType.USER) {
            PLogin login = XModuleCenter.moduleForProtocol(PLogin.class);
            String userId = login == null ? null : login.getLoginInfo().getUserId();
            // With no login module or no user id, the user part is "0". For example, module "chat"
            // maps to file "chat_0" before login and to "chat_123" for user "123".
            name = module + "_" + (userId == null ? "0" : userId);
        }
        return context.getSharedPreferences(name,
                mode == PKV.Mode.MULTI_PROCESS ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    @Override
    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    @Override
    public <T> T getObject(String key, Class<T> type) {
        return getObject(key, type, null);
    }

    @Override
    public <T> T getObject(String key, Class<T> type, T defValue) {
        // Objects are stored as JSON text, so a missing key returns the default without parsing.
        String json = prefs().getString(key, null);
        if (json == null) {
            return defValue;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    @Override
    public void putObject(String key, Object value) {
        // A null value stores a null string, which SharedPreferences treats as removing the key,
        // so getObject then returns its default.
        prefs().edit().putString(key, value == null ? null : JSON.toJSONString(value)).apply();
    }
}
