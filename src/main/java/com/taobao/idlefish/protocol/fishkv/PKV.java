package com.taobao.idlefish.protocol.fishkv;

import android.content.Context;

import com.taobao.idlefish.protocol.Protocol;

/**
 * KV加载处理器，可以通过createKV, getGlobalKV来获取IFishKV进行使用,可以通过module模块化区分出多个来使用
 * 通常的业务场景，不需要进行业务分模块的话，请使用getGlobalKV
 */
public interface PKV extends Protocol {

    /**
     * @param context
     * @param storeType
     * @param module    业务模块的名字
     */
    public IFishKV createKV(Context context, String module, StoreType storeType);

    /**
     * Only this overload takes a Mode; the other createKV overloads leave the mode to the
     * implementation.
     */
    public IFishKV createKV(Context context, Mode mode, String module, StoreType storeType);

    /**
     * @param context
     * @param module  业务模块的名字
     */
    public IFishKV createKV(Context context, String module);

    /**
     * Global store for the given Mode; getGlobalKV() without a mode lets the implementation
     * choose.
     */
    public IFishKV getGlobalKV(Mode mode);

    public IFishKV getGlobalKV();

    public final static String GLOBAL_KV_MULTI_PROCESS_MODULE_NAME = "global_kv_multi_process";
    public final static String GLOBAL_KV_PRIVATE_MODULE_NAME = "global_kv_private";

    /**
     * MULTI_PROCESS stores are re-read by every process; PRIVATE ones belong to the process that
     * writes them.
     */
    enum Mode {
        MULTI_PROCESS,
        PRIVATE
    }

    /**
     * DEVICE stores hold one set of values for the device; USER stores one set per logged-in user.
     */
    enum StoreType {
        DEVICE,
        USER
    }

}
