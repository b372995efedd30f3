/*
 * Central routing contract: interrupters are registered by alias in pre and post groups, build
 * turns a URL into an IRouteRequest that open dispatches, and Intent helpers parse scheme data,
 * fetch serializable parameters, and decide between native, Weex or H5 targets. Host getters
 * supply host names for an activity, the Weex environment, or an extra key.
 */
package com.taobao.idlefish.protocol.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

public interface PRouter extends Protocol {

    /**
     * 添加跳转前置拦截器（目前只支持在App初始化阶段添加）
     */
    void registerPreInterrupter(String alias, IPreRouterInterrupter interrupter);

    /**
     * 移除前置拦截器
     */
    void unRegisterPreInterrupter(String alias);

    /**
     * 添加拦截器（目前只支持在App初始化阶段添加）
     */
    void registerInterrupter(String alias, IPostRouterInterrupter interrupter);

    /**
     * 移除拦截器
     */
    void unRegisterInterrupter(String alias);

    /**
     * 处理scheme配置
     */
    void parseSchemeMap(Object obj, Map<String, String> variableMap);

    /**
     * 获取跳转request
     */
    IRouteRequest build(String targetUrl);

    /**
     * open
     */
    void open(Context context, IRouteRequest request, int requestCode, IRouteCallback callback);

    /**
     * 处理scheme启动activity
     */
    void parseSchemeIntent(Activity activityName, Intent intent);

    /**
     * 把所有数据解析成统一的url、params、serializableParams、extraBundle
     */
    void parseIntentData(Intent intent);

    /**
     * 获取serializable中的某一个具体对象
     */
    <T> T getSerializableQueryParameter(Intent intent, Class<T> className);

    /**
     * 根据tag获取class名
     */
    String getClassNameByUrl(String weexTag);

    /**
     * 判断是否是weex页面
     */
    boolean isWeexPage(String url);

    /**
     * 方法功能：判断Url是否将要跳转到原生Activity
     *
     * @return true 代表跳转到原生Activity, false代表按照H5或Weex页面跳转
     */
    boolean isJumpScheme(Context context, Intent intent, int requestCode);

    /**
     * Two overloads of the native-jump check, one from an Intent and one from a URL string; unlike
     * isJumpScheme they take no request code.
     */
    boolean isJumpNative(Context context, Intent intent);

    boolean isJumpNative(Context context, String url);

    String getHost(Activity activity);

    String getEnvWeexHost();

    String getExtraHost(String key);


}
