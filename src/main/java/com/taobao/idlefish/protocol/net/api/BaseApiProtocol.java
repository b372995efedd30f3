/*
 * Describes one API request as a chainable builder holding the parameter, a RequestConfig with
 * name, version, login and wua flags, cache settings, a prefetch object and a raw-JSON flag.
 * getApiName and getApiVersioin look in the RequestConfig first and then in an @ApiConfig
 * annotation on the concrete class. Map parameters given to paramMap or paramObj get a gps entry
 * from ApiUtil when absent. The static app and debug flag are shared by every instance.
 */
package com.taobao.idlefish.protocol.net.api;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.CacheConfig;
import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class BaseApiProtocol<K, T extends ResponseParameter> implements Serializable {

    /**
     * Static, so setDebug affects every instance at once.
     */
    private static          boolean sIsDebug;

    /**
     * Passed to ApiUtil as the Context for the preference fallback when gps is filled in.
     */
    public static transient Application app;

    /**
     * Set only through setGps; injectGps writes into the parameter map and never touches this
     * field.
     */
    private String              mGps      = null;

    public CacheConfig mCacheConfig;
    private Object      mParam;
    private RequestConfig mRequestConfig;
    private long startTime = System.currentTimeMillis();

    private boolean originJson;

    private JSONObject mPrefetchObj;

    /**
     * Only Map parameters are touched, and only when the gps key is absent or maps to null. A put
     * on a map that rejects changes throws, and that is caught and printed so the call still
     * returns normally.
     */
    private void injectGps(Object param) {
        try {
            //如果是Map类型，往其中注入GPS
            if (param instanceof Map) {
                if (((Map) param).get("gps") == null) {
                    String gpsCache = ApiUtil.getCachedGps(app);
                    if (!TextUtils.isEmpty(gpsCache)) {
                        ((Map) param).put("gps", gpsCache);
                    }
                }
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static void setDebug(boolean debug) {
        BaseApiProtocol.sIsDebug = debug;
    }

    /**
     * Creates the RequestConfig on first use so these chainable calls work in any order, but a
     * later setRequestConfig replaces the object and discards these values.
     */
    public BaseApiProtocol<K, T> apiNameAndVersion(String apiName, String apiVersion) {
        if(mRequestConfig == null){
            mRequestConfig = new RequestConfig();
        }
        mRequestConfig.apiName = apiName;
        mRequestConfig.apiVersion = apiVersion;
        return this;
    }

    /**
     * Order: the RequestConfig name, then the annotation's apiName, then api().api when apiName is
     * empty, then the concrete class's full name, so the result is never empty.
     */
    public String getApiName() {
        String name = null;
        if(mRequestConfig != null){
            name = mRequestConfig.apiName;
        }
        if(TextUtils.isEmpty(name)){
            ApiConfig apiConfig = this.getClass().getAnnotation(ApiConfig.class);
            if(apiConfig != null){
                if(!TextUtils.isEmpty(apiConfig.apiName())){
                    name = apiConfig.apiName();
                }else{
                    name = apiConfig.api().api;
                }
            }
        }

        if(TextUtils.isEmpty(name)){
            name = this.getClass().getName();
        }
        return name;
    }

    /**
     * Same order as getApiName without the class-name step, so with no configured version and no
     * annotation it returns null.
     */
    public String getApiVersioin() {
        String version = null;
        if(mRequestConfig != null){
            version = mRequestConfig.apiVersion;
        }
        if(TextUtils.isEmpty(version)){
            ApiConfig apiConfig = this.getClass().getAnnotation(ApiConfig.class);
            if(apiConfig != null){
                if(!TextUtils.isEmpty(apiConfig.apiVersion())){
                    version = apiConfig.apiVersion();
                }else{
                    version = apiConfig.api().version;
                }
            }
        }
        return version;
    }

    public String getGps() {
        return mGps;
    }

    public Object getParam() {
        return mParam;
    }

    public JSONObject getPrefetchObj() {
        return mPrefetchObj;
    }

    public RequestConfig getRequestConfig() {
        return mRequestConfig;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isOriginJson() {
        return originJson;
    }

    public BaseApiProtocol<K, T> needLogin(){
        if(mRequestConfig == null){
            mRequestConfig = new RequestConfig();
        }
        mRequestConfig.needLogin = true;
        return this;
    }

    public BaseApiProtocol<K, T> needWua(){
        if(mRequestConfig == null){
            mRequestConfig = new RequestConfig();
        }
        mRequestConfig.needWua = true;
        return this;
    }

    /**
     * Stores the parameter as is, without gps injection; ApiProtocol overrides this to fill gps on
     * ApiInterface values.
     */
    public BaseApiProtocol<K, T> param(K param) {
        mParam = param;
        return this;
    }

    /**
     * Stores the map and then adds gps to that same map, so the caller's map object is changed.
     */
    public BaseApiProtocol<K, T> paramMap(Map param) {
        mParam = param;
        this.injectGps(param);
        return this;
    }


    /**
     * 不提倡使用这个方法,使用param();
     */
    @Deprecated
    public BaseApiProtocol<K, T> paramObj(Object param) {
        mParam = param;
        this.injectGps(param);
        return this;
    }

    /**
     * Final, so subclasses cannot change how cache settings are attached; each overload replaces
     * any earlier config.
     */
    public final BaseApiProtocol<K, T> setCache(CacheConfig cacheConfig) {
        this.mCacheConfig = cacheConfig;
        return this;
    }

    public final BaseApiProtocol<K, T> setCache(String apiTag, int mode, Long expiry, int expiryTimes) {
        mCacheConfig = CacheConfig.obtain(apiTag, mode, expiry, expiryTimes);
        return this;
    }

    public final BaseApiProtocol<K, T> setCache(String apiTag, int mode, Long expiry, int expiryTimes, List<String> ignoreList) {
        mCacheConfig = CacheConfig.obtain(apiTag, mode, expiry, expiryTimes, ignoreList);
        return this;
    }

    public BaseApiProtocol<K, T> setGps(String gps) {
        mGps = gps;
        return this;
    }

    public void setOriginJson(boolean originJson) {
        this.originJson = originJson;
    }

    public BaseApiProtocol setPrefetchObj(JSONObject prefetchObj) {
        this.mPrefetchObj = prefetchObj;
        return this;
    }

    public BaseApiProtocol<K, T> setRequestConfig(RequestConfig requestConfig){
        this.mRequestConfig = requestConfig;
        return this;
    }
}
