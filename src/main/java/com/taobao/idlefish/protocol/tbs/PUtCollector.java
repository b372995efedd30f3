package com.taobao.idlefish.protocol.tbs;

import android.support.annotation.Nullable;

import com.taobao.idlefish.protocol.Protocol;

import java.util.List;
import java.util.Map;

/**
 * 封装闲鱼对 ut 的需求
 */
public interface PUtCollector extends Protocol {

    /**
     * 尝试发送 UT 数据
     *
     * @param page     当前网页
     * @param spma     目标 spmC
     * @param spmb     目标 spmD
     * @param arglist  要上传的参数
     */
    void trySendUtEvent(String page, int eventID, String spma, String spmb, String arg3, Map<String, String> arglist);

    /**
     * Every argument may be null.
     */
    void sendOmegaEvent(@Nullable String group, @Nullable String action, @Nullable String tag, @Nullable Map<String, String> param);

    void addObserver(UtDataObserver utDataObserver, List<Integer> targetObserverList);

    void removeObserver(UtDataObserver utDataObserver);

    public boolean isOmegaEnabled();
}
