/*
 * Declares a collector for user behaviour events. Callers register MTOP API names as filters and
 * rule configuration as a JSON string. They then report enter, leave, tap, request and
 * custom-request events, each tagged with a non-null behaviour id.
 */
package com.taobao.idlefish.protocol.tbs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

/**
 * 由数据团队维护行为调研产品
 */
public interface PBehavirCollector extends Protocol {
    public static final String BEHAVIR_BIZ_ID = "behavir_biz_id";

    void addMtopFilter(String apiName);

    void addRuleConfig(String jsonStr);

    /**
     * webview is typed as Object, so any web view type, or null, can be passed.
     */
    void commitEnter(@NonNull String behavirID, @Nullable Object webview, @Nullable Map<String, String> properties);

    void commitLeave(@NonNull String behavirID, @Nullable Object webview, @Nullable Map<String, String> intentParams);

    void commitTap(@NonNull String behavirID, @Nullable String url, @Nullable Map<String, String> intentParams);

    void commitRequest(@NonNull String behavirID, @Nullable String url, @Nullable String apiName, @Nullable String apiParams);

    void commitCustomRequest(@NonNull String behavirID, @NonNull String operaionName, @NonNull String url, @NonNull Map<String, String> params);
}
