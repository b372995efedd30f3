/*
 * Keeps a concurrent map of exact-match URL replacement rules and answers each lookup
 * synchronously through the listener.
 */
package com.taobao.idlefish.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 跳转地址替换：按注册的规则把一个地址换成另一个；没有规则时回调null，原地址不变
 */
public class RangerReplaceService {

    public interface OnRangerReplaceListener {
        void onReplaced(String replacedUrl);
    }

    private static final Map<String, String> sRules = new ConcurrentHashMap<>();

    public static void addRule(String fromUrl, String toUrl) {
        sRules.put(fromUrl, toUrl);
    }

    public static void removeRule(String fromUrl) {
        sRules.remove(fromUrl);
    }

    public static void replace(String url, OnRangerReplaceListener listener) {
        // The whole string must match, so "a?x=1" does not match a rule for "a". A null URL or a
        // missing rule gives null.
        String replaced = url == null ? null : sRules.get(url);
        if (listener != null) {
            listener.onReplaced(replaced);
        }
    }
}
