/*
 * Holds per-request cache settings: a mode code, a tag, an expiry, an expiry count and a list of
 * ignored entries. Instances come from the static obtain factories or the chainable setters, and
 * copy builds a new instance field by field. This class only stores the settings without reading
 * or checking them, and it is Serializable so it can travel with a request.
 */
package com.taobao.idlefish.protocol.net;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheConfig implements Serializable {
    /**
     * Modes are plain int codes that nothing here validates, and the values do not follow
     * declaration order (6 sits between 3 and 4), so compare against the constants rather than
     * assuming a numeric range.
     */
    public static final int MODE_CACHE_ONLY                        = 1;
    public static final int MODE_CACHE_PREFER                      = 2;
    public static final int MODE_CACHE_PREFER_AND_REFRESH          = 3;
    public static final int MODE_CACHE_PREFER_AND_REFRESH_UI       = 6;
    public static final int MODE_NET_PREFER                        = 4;
    public static final int MODE_NET_PREFER_AND_REFRESH            = 5;
    public static final int MODE_NO_CACHE                          = 0;

    private String          apiTag                                 = null;
    /**
     * Boxed so it can stay null, which is the default; obtain passes the caller's value through
     * unchanged, including null.
     */
    private Long            expiry                                 = null;
    private int             expiryTimes                            = 1;

    private List<String>    ignoreList                             = new ArrayList<>();

    /**
     * Defaults to 0, the same value as MODE_NO_CACHE.
     */
    private int             mode                                   = 0;

    public static CacheConfig obtain(String apiTag, int mode, Long expiry, int expiryTimes) {
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mode = mode;
        cacheConfig.apiTag = apiTag;
        cacheConfig.expiry = expiry;
        cacheConfig.expiryTimes = expiryTimes;
        return cacheConfig;
    }

    /**
     * Unlike the four-argument factory, this one replaces the default empty list with the caller's
     * list, so a null argument leaves ignoreList null.
     */
    public static CacheConfig obtain(String apiTag, int mode, Long expiry, int expiryTimes, List<String> ignoreList) {
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mode = mode;
        cacheConfig.apiTag = apiTag;
        cacheConfig.expiry = expiry;
        cacheConfig.expiryTimes = expiryTimes;
        cacheConfig.ignoreList = ignoreList;
        return cacheConfig;
    }

    /**
     * The ignore list is copied by reference, so adding to the copy's list also changes this
     * instance's list.
     */
    public CacheConfig copy() {
        CacheConfig config = new CacheConfig();
        config.setMode(getMode());
        config.setApiTag(getApiTag());
        config.setExpiry(getExpiry());
        config.setExpiryTimes(getExpiryTimes());
        config.setIgnoreList(getIgnoreList());
        return config;
    }

    public String getApiTag() {
        return apiTag;
    }

    public Long getExpiry() {
        return expiry;
    }

    public int getExpiryTimes() {
        return expiryTimes;
    }

    public List<String> getIgnoreList() {
        return ignoreList;
    }

    public int getMode() {
        return mode;
    }

    public CacheConfig setApiTag(String apiTag) {
        this.apiTag = apiTag;
        return this;
    }

    public CacheConfig setExpiry(Long expiry) {
        this.expiry = expiry;
        return this;
    }

    public CacheConfig setExpiryTimes(int expiryTimes) {
        this.expiryTimes = expiryTimes;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setIgnoreList(List<String> ignoreList) {
        this.ignoreList = ignoreList;
    }

    public CacheConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }

}
