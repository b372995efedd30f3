/*
 * Static entry point for tracking lookups. init stores an application Context, and each
 * PageTrackImpl, CtrlTrackImpl or ExtTrackImpl built later receives it through its constructor. So
 * init has to run before the first getter; otherwise the instance is built with null and, where
 * cached, kept that way. The getXxxTrack methods keep one instance per bizId in lazily created
 * maps. The nested Page, Ctrl and Ext facades each hold a single instance for the bizId chosen
 * with setBizId and forward every call to it. The facades and the per-bizId maps share no
 * instances, so the same bizId can have two live objects at once.
 */
package com.taobao.ju.track;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.ju.track.constants.Constants;
import com.taobao.ju.track.impl.CtrlTrackImpl;
import com.taobao.ju.track.impl.ExtTrackImpl;
import com.taobao.ju.track.impl.PageTrackImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class JTrack {
    /**
     * Set only by init and read only when an instance is constructed, not when one is fetched from
     * a cache or a facade.
     */
    private static Context appContext;
    /**
     * One PageTrackImpl per bizId for getPageTrack; the map is created on first call and no shown
     * code removes entries, so each instance lives as long as the class.
     */
    private static Map<String, PageTrackImpl> pageTrackCache;
    /**
     * Per-bizId CtrlTrackImpl instances for getCtrlTrack, guarded by the CtrlTrackImpl class lock.
     */
    private static Map<String, CtrlTrackImpl> ctrlTrackCache;
    private static Map<String, ExtTrackImpl> extTrackCache;

    /**
     * 获取完整的控件埋点实例对象。
     *
     * @see com.taobao.ju.track.impl.CtrlTrackImpl
     */
    public static synchronized CtrlTrackImpl getCtrlTrack(String bizId) {
        // Runs under both the JTrack class lock (the method is static synchronized) and the
        // CtrlTrackImpl class lock; the inner lock is the one that matches how getPageTrack guards
        // its own map.
        synchronized (CtrlTrackImpl.class) {
            if (ctrlTrackCache == null) {
                ctrlTrackCache = new HashMap<String, CtrlTrackImpl>();
            }
            // containsKey followed by get, instead of a null check on get, so a null bizId is an
            // ordinary HashMap key and gets its own cached instance.
            if (ctrlTrackCache.containsKey(bizId)) {
                return ctrlTrackCache.get(bizId);
            } else {
                // Built with whatever appContext holds right now; if init has not run yet, this
                // instance receives null and stays cached for this bizId.
                CtrlTrackImpl impl = new CtrlTrackImpl(appContext, bizId);
                ctrlTrackCache.put(bizId, impl);
                return impl;
            }
        }
    }

    /**
     * 获取完整的扩展埋点实例对象。
     *
     * @see com.taobao.ju.track.impl.ExtTrackImpl
     */
    public static synchronized ExtTrackImpl getExtTrack(String bizId) {
        // Same scheme as getCtrlTrack: JTrack class lock plus the ExtTrackImpl class lock, one
        // instance per bizId.
        synchronized (ExtTrackImpl.class) {
            if (extTrackCache == null) {
                extTrackCache = new HashMap<String, ExtTrackImpl>();
            }
            if (extTrackCache.containsKey(bizId)) {
                return extTrackCache.get(bizId);
            } else {
                ExtTrackImpl impl = new ExtTrackImpl(appContext, bizId);
                extTrackCache.put(bizId, impl);
                return impl;
            }
        }
    }

    /**
     * 获取完整的页面埋点实例对象。
     *
     * @see com.taobao.ju.track.impl.PageTrackImpl
     */
    public static PageTrackImpl getPageTrack(String bizId) {
        // Unlike getCtrlTrack and getExtTrack, this method is not synchronized on JTrack, so only
        // the PageTrackImpl class lock guards pageTrackCache; the branches are in the opposite
        // order but give the same result.
        synchronized (PageTrackImpl.class) {
            if (pageTrackCache == null) {
                pageTrackCache = new HashMap<String, PageTrackImpl>();
            }
            if (!pageTrackCache.containsKey(bizId)) {
                PageTrackImpl impl = new PageTrackImpl(appContext, bizId);
                pageTrackCache.put(bizId, impl);
                return impl;
            } else {
                return pageTrackCache.get(bizId);
            }
        }
    }

    /**
     * @param enabled 是否开启
     */
    public static void setLogEnabled(boolean enabled) {
        Constants.setLogEnabled(enabled);
    }

    /**
     * 初始化。
     */
    public static void init(final Context context) {
        // Keeps the reference as given in a static field, so the passed Context stays reachable
        // until a later init replaces it; only instances constructed after that call see the new
        // one.
        appContext = context;
    }

    // 页面埋点统一对外接口
    public static final class Page {

        /**
         * Single PageTrackImpl behind every Page call; null until the first getImpl and set back
         * to null by setBizId.
         */
        private static PageTrackImpl impl;
        /**
         * The bizId used the next time impl is built; null unless setBizId has been called, in
         * which case impl is built with a null bizId.
         */
        private static String bizId;

        /**
         * Private constructor: Page is used only through its static methods.
         */
        private Page() {
        }

        /**
         * 获取页面埋点的完整实例。
         *
         * @see com.taobao.ju.track.impl.PageTrackImpl
         */
        public static PageTrackImpl getImpl() {
            // Takes the same Page.class lock as setBizId, so a reset and a lazy rebuild cannot
            // interleave; the returned reference can still be the old instance if setBizId runs
            // right after.
            synchronized (Page.class) {
                if (impl == null) {
                    // Uses the current appContext and bizId, e.g. after setBizId("a") the first
                    // call here builds new PageTrackImpl(appContext, "a").
                    impl = new PageTrackImpl(appContext, bizId);
                }
                return impl;
            }
        }

        /**
         * 获取当前页面的自定义参数。
         */
        public static Map<String, String> getPageParams(final Activity activity, final Bundle data) {
            return getImpl().getPageParams(activity, data);
        }

        /**
         * @see #getPageParams(Activity, Bundle)
         */
        public static Map<String, String> getPageParams(final String pageKey, final Bundle data) {
            return getImpl().getPageParams(pageKey, data);
        }

        /**
         * 获取当前页面的所有属性。
         *
         * @param activity Activity
         * @see #getProperties(String)
         */
        public static Properties getProperties(final Activity activity) {
            return getImpl().getProperties(activity);
        }

        /**
         * 根据 bizId 获取该页面所有属性。
         */
        public static Properties getProperties(final String bizId) {
            // The bizId argument is passed to the impl as a lookup key; it does not touch
            // Page.bizId, which only decides how impl is constructed.
            return getImpl().getProperties(bizId);
        }

        /**
         * 获取当前页面的基本属性。
         */
        public static Map<String, String> getActivityInfo(final Activity activity) {
            return getImpl().getActivityInfo(activity);
        }

        /**
         * 代替UriArgsUtil.getArgsMap
         *
         * @param activity Activity
         */
        public static Map<String, String> getArgsMap(final Activity activity, final Uri uri) {
            return getImpl().getArgsMap(activity, uri);
        }

        /**
         * 代替UriArgsUtil.getArgsMap
         *
         * @param bizId bizId
         */
        public static Map<String, String> getArgsMap(final String bizId, final Uri uri) {
            return getImpl().getArgsMap(bizId, uri);
        }

        /**
         * 当前页面的页面Key。
         *
         * @param activity Activity
         */
        public static String getPageKey(final Activity activity) {
            return getImpl().getPageKey(activity);
        }

        /**
         * 获取所有页面的Key
         */
        public static String[] getPageKeys(final String bizId) {
            // Public name getPageKeys forwards to the impl's getKeys.
            return getImpl().getKeys(bizId);
        }

        /**
         * 指定页面的页面名称。
         *
         * @param activity Activity
         */
        public static String getPageName(final Activity activity) {
            return getImpl().getPageName(activity);
        }

        /**
         * @param bizId bizId
         * @see #getPageName(Activity)
         */
        public static String getPageName(final String bizId) {
            return getImpl().getPageName(bizId);
        }

        /**
         * 获取页面的动态参数
         *
         * @param bizId bizId
         */
        public static Map<String, String> getDynamic(final String bizId) {
            return getImpl().getDynamic(bizId);
        }

        /**
         * 获取页面的参数。
         *
         * @param bizId bizId
         * @see com.taobao.ju.track.impl.PageTrackImpl#getParamMap(String)
         */
        public static Map<String, String> getParamMap(final String bizId) {
            return getImpl().getParamMap(bizId);
        }

        /**
         * 获取页面中指定参数的值。
         */
        public static String getParamValue(final String bizId, final String key) {
            return getImpl().getParamValue(bizId, key);
        }

        /**
         * 获取页面中指定参数的值。
         */
        public static String getParamValue(final String bizId, final String key, final String refBizId) {
            // Forwards all three arguments unchanged, including refBizId, to the three-argument
            // impl overload.
            return getImpl().getParamValue(bizId, key, refBizId);
        }

        /**
         * 获取页面的外引页面。
         */
        public static Map<String, String> getRefer(final String key) {
            return getImpl().getRefer(key);
        }

        /**
         * 获取当前页面的spm。
         */
        public static String getSpm(final Activity activity) {
            return getImpl().getSpm(activity);
        }

        /**
         * @see #getSpm(Activity)
         */
        public static String getSpm(final String bizId) {
            return getImpl().getSpm(bizId);
        }

        /**
         * 获取当前页面的spmAB。
         */
        public static String getSpmAB(final Activity activity) {
            return getImpl().getSpmAB(activity);
        }

        /**
         * @see #getSpmAB(Activity)
         */
        public static String getSpmAB(final String bizId) {
            return getImpl().getSpmAB(bizId);
        }

        /**
         * 返回页面的A字段。
         */
        public static String getSpmCode(final String bizId) {
            return getImpl().getSpmCode(bizId);
        }

        /**
         * 获取该页面的静态参数。
         */
        public static Map<String, String> getStatic(final String bizId) {
            return getImpl().getStatic(bizId);
        }

        /**
         * 该页面是否有该参数。
         */
        public static boolean hasParam(final String bizId, final String param) {
            return getImpl().hasParam(bizId, param);
        }

        /**
         * 是否存在该pageKey。
         */
        public static boolean hasPoint(final String bizId) {
            return getImpl().hasPoint(bizId);
        }

        /**
         * 设置新的bizId，
         *
         * @param bizId 新的bizId
         */
        public static void setBizId(final String bizId) {
            // Dropping impl instead of updating it makes the next getImpl construct a fresh
            // instance with the new bizId; callers who kept an earlier getImpl result go on using
            // the old one.
            synchronized (Page.class) {
                impl = null;
                Page.bizId = bizId;
            }
        }

        public static boolean isDynamic(final String bizId, final String key) {
            return getImpl().isDynamic(bizId, key);
        }

        /**
         * 判断页面上的参数是否为内置字段。
         *
         * @param bizId 要判断的页面
         * @param key   参数名
         */
        public static boolean isInternal(final String bizId, final String key) {
            return getImpl().isInternal(bizId, key);
        }

        public static boolean isRefer(final String bizId, final String key) {
            return getImpl().isRefer(bizId, key);
        }

        /**
         * @see #isInternal(String, String)
         */
        public static boolean isStatic(final String bizId, final String key) {
            return getImpl().isStatic(bizId, key);
        }

        /**
         * 响应的页面是否允许上报数据。
         */
        public static boolean isEnabledFor(final String bizId) {
            // Public name isEnabledFor maps onto the impl's isEnabled.
            return getImpl().isEnabled(bizId);
        }
    }

    // 控件埋点统一对外接口
    public static class Ctrl {
        /**
         * Same lazy single-instance scheme as Page, with its own lock (Ctrl.class) and its own
         * bizId, independent of the Page and Ext settings.
         */
        private static CtrlTrackImpl impl;
        private static String bizId;

        private Ctrl() {
        }

        /**
         * 获取控件埋点的完整实例。
         *
         * @see com.taobao.ju.track.impl.CtrlTrackImpl
         */
        public static CtrlTrackImpl getImpl() {
            // Guarded by Ctrl.class, the lock setBizId also takes, so impl is never rebuilt while
            // being cleared.
            synchronized (Ctrl.class) {
                if (impl == null) {
                    impl = new CtrlTrackImpl(appContext, bizId);
                }
                return impl;
            }
        }

        /**
         * 获取控件的详细信息。
         *
         * @param ctrlKey 控件的key
         */
        public static Properties getProperties(final String ctrlKey) {
            return getImpl().getProperties(ctrlKey);
        }

        /**
         * 获取该控件是否有该参数。
         *
         * @param ctrlKey 控件的key。
         * @param param  参数名字。
         */
        public static boolean hasParam(final String ctrlKey, final String param) {
            return getImpl().hasParam(ctrlKey, param);
        }

        /**
         * 获取控件的动态参数。
         *
         * @param ctlKey 控件的key
         */
        public static Map<String, String> getDynamic(final String ctlKey) {
            return getImpl().getDynamic(ctlKey);
        }

        /**
         * 获取控件的所有自定义字段。
         *
         * @param ctrlKey Ctrl的Key
         * @see com.taobao.ju.track.impl.CtrlTrackImpl#getParamMap(String)
         */
        public static Map<String, String> getParamMap(final String ctrlKey) {
            return getImpl().getParamMap(ctrlKey);
        }

        /**
         * 获取控件中的指定字段。
         */
        public static String getParamValue(final String ctrlKey, final String param) {
            return getImpl().getParamValue(ctrlKey, param);
        }

        /**
         * 获取控件中的指定字段。
         */
        public static String getParamValue(final String ctrlKey, final String param, final String refValue) {
            return getImpl().getParamValue(ctrlKey, param, refValue);
        }

        /**
         * 获取控件的外引页面。
         */
        public static Map<String, String> getRefer(final String ctrlKey) {
            return getImpl().getRefer(ctrlKey);
        }

        /**
         * 获取控件在指定页面中的spm。
         */
        public static String getSpm(final Activity activity, final String key) {
            // Passes the Activity and control key straight to the impl; the result depends only on
            // the impl, not on Ctrl.bizId.
            return getImpl().getSpm(activity, key);
        }

        /**
         * 获取控件的spm。
         */
        public static String getSpm(final String key, final String cell) {
            return getImpl().getSpm(key, cell);
        }

        /**
         * 获取控件的静态参数。
         */
        public static Map<String, String> getStatic(final String ctlKey) {
            return getImpl().getStatic(ctlKey);
        }

        public static boolean hasPoint(final String ctlKey) {
            return getImpl().hasPoint(ctlKey);
        }

        /**
         * Clears impl under the same lock as getImpl, so the next getImpl rebuilds with this
         * bizId; nothing else changes until then.
         */
        public static void setBizId(final String bizId) {
            synchronized (Ctrl.class) {
                impl = null;
                Ctrl.bizId = bizId;
            }
        }

        /**
         * Here bizId is the argument forwarded to the impl, not the Ctrl.bizId field used at
         * construction.
         */
        public static boolean isDynamic(final String bizId, final String key) {
            return getImpl().isDynamic(bizId, key);
        }

        public static boolean isInternal(final String bizId, final String key) {
            return getImpl().isInternal(bizId, key);
        }

        /**
         * bizId控件是否有外引参数key
         */
        public static boolean isRefer(final String bizId, final String key) {
            return getImpl().isRefer(bizId, key);
        }

        /**
         * @see #isInternal(String, String)
         */
        public static boolean isStatic(final String bizId, final String key) {
            return getImpl().isStatic(bizId, key);
        }

        /**
         * 判断响应的控件是否允许上报。
         */
        public static boolean isEnabledFor(final String bizId) {
            return getImpl().isEnabled(bizId);
        }

        /**
         * bizId文件中的所有ctrlKey
         */
        public static String[] getKeys(final String bizId) {
            return getImpl().getKeys(bizId);
        }
    }

    // 扩展埋点
    public static class Ext {
        /**
         * Ext keeps its own instance and bizId; setting one facade's bizId leaves Page and Ctrl
         * unchanged.
         */
        private static ExtTrackImpl impl;
        private static String bizId;

        private Ext() {
        }

        /**
         * 获取扩展埋点的完整实例。
         *
         * @see ExtTrackImpl
         */
        public static ExtTrackImpl getImpl() {
            // Lazily builds the ExtTrackImpl under Ext.class with the current appContext and
            // Ext.bizId.
            synchronized (Ext.class) {
                if (impl == null) {
                    impl = new ExtTrackImpl(appContext, bizId);
                }
                return impl;
            }
        }

        /**
         * 获取扩展埋点的详细信息。
         */
        public static Properties getProperties(final String bizId) {
            return getImpl().getProperties(bizId);
        }

        /**
         * 获取该扩展埋点是否有该参数。
         *
         * @param bizId 扩展埋点key。
         * @param param 参数名字。
         */
        public static boolean hasParam(final String bizId, final String param) {
            return getImpl().hasParam(bizId, param);
        }

        /**
         * 获取扩展埋点的动态参数。
         *
         * @param bizId 扩展埋点key
         */
        public static Map<String, String> getDynamic(final String bizId) {
            return getImpl().getDynamic(bizId);
        }

        /**
         * 获取扩展埋点的所有自定义字段。
         */
        public static Map<String, String> getParamMap(final String bizId) {
            return getImpl().getParamMap(bizId);
        }

        /**
         * 获取扩展埋点中的指定字段。
         */
        public static String getParamValue(final String bizId, final String param) {
            return getImpl().getParamValue(bizId, param);
        }

        /**
         * 获取扩展埋点中的指定字段。
         */
        public static String getParamValue(final String bizId, final String param, final String refValue) {
            return getImpl().getParamValue(bizId, param, refValue);
        }

        /**
         * 获取扩展埋点的外引页面。
         */
        public static Map<String, String> getRefer(final String bizId) {
            return getImpl().getRefer(bizId);
        }

        /**
         * 获取扩展埋点的静态参数。
         */
        public static Map<String, String> getStatic(final String bizId) {
            return getImpl().getStatic(bizId);
        }

        /**
         * 是否有该埋点
         */
        public static boolean hasPoint(final String key) {
            return getImpl().hasPoint(key);
        }

        /**
         * Resetting impl to null defers construction to the next getImpl, which then uses this
         * bizId.
         */
        public static void setBizId(final String bizId) {
            synchronized (Ext.class) {
                impl = null;
                Ext.bizId = bizId;
            }
        }

        public static boolean isDynamic(final String bizId, final String key) {
            return getImpl().isDynamic(bizId, key);
        }

        /**
         * 判断响应的扩展埋点是否允许上报。
         */
        public static boolean isEnabledFor(final String bizId) {
            // Public name isEnabledFor maps onto the impl's isEnabled.
            return getImpl().isEnabled(bizId);
        }

        /**
         * bizId是否有外引参数key
         */
        public static boolean isRefer(final String bizId, final String key) {
            return getImpl().isRefer(bizId, key);
        }

        /**
         * @see #isInternal(String, String)
         */
        public static boolean isStatic(final String key, final String name) {
            // Parameters are named key and name here but are passed through in the same order as
            // the Page and Ctrl versions.
            return getImpl().isStatic(key, name);
        }

        /**
         * {@link #isStatic(String, String)}
         */
        public static boolean isInternal(final String key, final String name) {
            return getImpl().isInternal(key, name);
        }

        /**
         * bizId文件中的所有key
         */
        public static String[] getKeys(final String bizId) {
            return getImpl().getKeys(bizId);
        }

    }
}
