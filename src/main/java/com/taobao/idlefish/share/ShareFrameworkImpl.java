/*
 * Keeps a registry of share plugins keyed by platform and routes each share request to the
 * matching plugin on the main thread. It uses two insertion-ordered maps, one for third-party app
 * plugins and one for native plugins, and each map is locked on itself whenever it is read or
 * written. init fills both maps. share looks the platform up in the third-party map and then the
 * native map, stamps page tracking data onto the ShareInfo, reports the share and posts the plugin
 * call to a main-looper Handler. The info getters snapshot a map under its lock and filter the
 * result by the filter and white lists and by each plugin's enabled and exclusive flags;
 * everything else is delegated to helper classes or other modules.
 */
package com.taobao.idlefish.share;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.idlefish.blink.ExecInit;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.panel.PMenu;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.IShareMenuCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.OnShareViewListener;
import com.taobao.idlefish.protocol.share.PShare;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.share.plugin.PluginFactory;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FishModule(protocol = "com.taobao.idlefish.protocol.share.PShare")
public class ShareFrameworkImpl implements PShare {

    /**
     * Runs in the idle phase once PShare is initialized, looking up the registered PShare module
     * so TaoPasswordInitConfig.onAppForeground runs once, deferred from startup.
     */
    @ExecInit(initDepends = "com.taobao.idlefish.protocol.share.PShare", phase = "idle")
    public static void onIdleInit(Application context) {
        //模块延迟启动
        XModuleCenter.moduleForProtocol(PShare.class).onAppForeground();
    }

    /**
     * Third-party plugins keyed by platform; LinkedHashMap keeps registration order, which is the
     * order the info getters return them in, and re-registering a platform replaces the value but
     * keeps its original position. Also serves as its own lock.
     */
    private Map<SharePlatform, ISharePlugin> thirdAppPlugins = new LinkedHashMap<>();
    /**
     * Native plugins, with the same ordering, replacement and locking rules as thirdAppPlugins.
     */
    private Map<SharePlatform, ISharePlugin> nativePlugins = new LinkedHashMap<>();

    /**
     * 将plugin加入到对应的插件集合中。
     *
     * @param plugin         插件
     * @param isThirdAppPlugin 第三方插件
     * @return 旧的插件对象，如果没有覆盖则返回null
     */
    private ISharePlugin putPlugin(ISharePlugin plugin, boolean isThirdAppPlugin) {
        // A null plugin, null info or null info.platform leaves both maps untouched and returns
        // null, the same result as a first-time registration.
        if (plugin != null) {
            final SharePluginInfo info = plugin.getSharePluginInfo();
            if (info != null) {
                final SharePlatform platform = info.platform;
                if (platform != null) {
                    // Map.put returns the plugin previously stored for this platform, e.g.
                    // registering a second Weixin plugin replaces the first and returns it. The
                    // caller must hold the lock of whichever map the flag selects.
                    ISharePlugin ret = isThirdAppPlugin ? thirdAppPlugins.put(platform, plugin) : nativePlugins.put(platform, plugin);//覆盖或添加
                    return ret;
                }
            }
        }
        return null;
    }

    private Handler mHandler;


    @Override
    public ISharePlugin registerThirdAppSharePlugin(ISharePlugin plugin) {
        final ISharePlugin ret;
        // putPlugin with true writes only thirdAppPlugins, so this lock covers the whole write.
        synchronized (thirdAppPlugins) {
            ret = putPlugin(plugin, true);
        }

        if (ret == null) {
            return null;
        } else {
            return ret;
        }
    }

    @Override
    public ISharePlugin registerNativeSharePlugin(final ISharePlugin plugin) {
        final ISharePlugin ret;
        synchronized (nativePlugins) {//只能是原生插件
            ret = putPlugin(plugin, false);
        }

        if (ret == null) {
            return null;
        } else {
            return ret;
        }
    }

    /**
     * Runs in the main and triver processes after PTBS is ready. The registration order here
     * becomes map order: ten third-party plugins, then tao code, copy link and QR code as native
     * ones; any null the factory returns is skipped by putPlugin.
     */
    @ModuleInit(initDepends = "com.taobao.idlefish.protocol.tbs.PTBS", phase = "common", process = {"main", "triver"})
    public void init(Application context) {
        registerThirdAppSharePlugin(PluginFactory.getXianyuPlugin());
        registerThirdAppSharePlugin(PluginFactory.getWeixinPlugin());
        registerThirdAppSharePlugin(PluginFactory.getWeixinFriendPlugin());
        registerThirdAppSharePlugin(PluginFactory.getQQPlugin());
        registerThirdAppSharePlugin(PluginFactory.getQzonePlugin());
        registerThirdAppSharePlugin(PluginFactory.getWeiboPlugin());
        registerThirdAppSharePlugin(PluginFactory.getAliPayPlugin());//支付宝
        registerThirdAppSharePlugin(PluginFactory.getDingTalkPlugin());//钉钉
        registerThirdAppSharePlugin(PluginFactory.getFeiliaoPlugin());

        //系统短信
        registerThirdAppSharePlugin(PluginFactory.getMessagePlugin());
        registerNativeSharePlugin(PluginFactory.getTaoCodePlugin());
        registerNativeSharePlugin(PluginFactory.getCopyLinkPlugin());
        registerNativeSharePlugin(PluginFactory.getQrcodePlugin());
    }

    @Override
    public void doShareLinkProcess(Intent intent) {
        ShareLinkWrapper.doShareLinkProcess(intent);

    }

    @Override
    public String doShareLinkProcess(final String shareLink) {
        return ShareLinkWrapper.doShareLinkProcess(shareLink);

    }

    @Override
    public boolean isEnterWeibo() {
        return ShareUtil.isEnterWeibo();
    }

    @Override
    public boolean hasClickShare() {
        return ShareUtil.hasClickShare();
    }

    @Override
    public String getSceneIdEncrypt(final Context mContext,final String sceneId) {
        return ShareLinkWrapper.getSceneIdEncrypt(mContext,sceneId);
    }


    @Override
    public String wrapShareLink(final Context mContext,final String tSceneType,final String channel,final String link,final String sceneId) {
        return ShareLinkWrapper.wrapShareLink(mContext,tSceneType,channel,link,sceneId);

    }

    /**
     * Checks the native map first and returns as soon as it removes there, so a platform present
     * in both maps needs two calls to clear. A null platform removes nothing and returns null.
     */
    @Override
    public ISharePlugin unRegisterSharePlugin(SharePlatform platform) {
        ISharePlugin ret = null;
        synchronized (nativePlugins) {
            if (platform != null && nativePlugins.containsKey(platform)) {
                ret = nativePlugins.remove(platform);
                return ret;
            }
        }
        synchronized (thirdAppPlugins) {
            if (platform != null && thirdAppPlugins.containsKey(platform)) {
                ret = thirdAppPlugins.remove(platform);
                return ret;
            }
        }

        return null;

    }

    @Override
    public String getUtsKShareUserId(final String oriUserId) {
        return ShareLinkWrapper.getUtsKShareUserId(oriUserId);

    }

    @Override
    public void onAppForeground() {
        //闲鱼 - 分享
        Log.d("share_clipboard", "===分享升级===前后台切换触发=======");

        TaoPasswordInitConfig.onAppForeground();
    }


    @Override
    public void onActivityPaused() {
        TaoPasswordInitConfig.onActivityPaused();
    }

    /**
     * Collects each non-null plugin's info in list order. A null list gives null and an empty list
     * gives an empty list.
     */
    private List<SharePluginInfo> cloneSharePluginList(List<ISharePlugin> plugins) {
        List<SharePluginInfo> ret = null;
        if (plugins != null) {
            ret = new ArrayList<>();
            for (ISharePlugin plugin : plugins) {
                if (plugin != null) {
                    ret.add(plugin.getSharePluginInfo());
                }
            }
        }
        return ret;
    }


    /**
     * Matches by reference (==) against each entry; an empty list never matches.
     */
    private boolean containsPlatform(SharePluginInfo pluginInfo, List<SharePlatform> list) {
        for (SharePlatform sharePlatform : list) {
            if (pluginInfo.platform == sharePlatform) {
                return true;
            }
        }
        return false;
    }

    /**
     * Third-party plugins win: if both maps hold the platform, the native one is never returned.
     * Each map is locked separately, only for its own lookup.
     */
    private ISharePlugin findPlugin(SharePlatform platform) {
        ISharePlugin plugin = null;
        synchronized (thirdAppPlugins) {
            plugin = thirdAppPlugins.get(platform);
        }
        if (plugin == null) {
            synchronized (nativePlugins) {
                plugin = nativePlugins.get(platform);
            }
        }
        return plugin;
    }

    @Override
    public void share(SharePlatform platform, final ShareInfo info, final Context context, final IShareCallback callback) {
        // The lookup happens before any reporting, but a missing plugin does not stop the tracking
        // report below.
        final ISharePlugin plugin = findPlugin(platform);
        if (info != null) {
            // Overwrites any caller-supplied source page and spm with the current PTBS page,
            // before doShareTBS, so the report carries them.
            info.utSourcePage = XModuleCenter.moduleForProtocol(PTBS.class).getCurrentPageName();
            info.utSourceSpm = XModuleCenter.moduleForProtocol(PTBS.class).getCurrentPageSpm();
        }

        //分享UT上报
        if (info != null && !info.isFromQRCode && !info.isFromWeixin && !info.isFromQQ && platform != SharePlatform.Xianyu) {
            doShareTBS(context, info, platform);
        }

        // Created lazily on the first share and reused. Binding to the main looper makes
        // plugin.share always run on the UI thread, and because it is posted even from the main
        // thread, share returns before the plugin runs. With no plugin found nothing is posted and
        // the callback is never invoked.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (plugin != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    plugin.share(info, context, callback);
                }
            });
        }
    }

    @Override
    public void requestShareDraw(String url, ApiCallBack callback) {
        ShareUtil.requestShareDraw(url, callback);
    }

    @Override
    public void requestShareLottery(String url, String lotteryId, ApiCallBack callback) {
        ShareUtil.requestShareLottery(url, lotteryId, callback);
    }

    @Override
    public void setEnterWeibo(boolean enterWeibo) {
        ShareUtil.setEnterWeibo(enterWeibo);
    }

    @Override
    public void setHasClickShare(boolean hasClickShare) {
        ShareUtil.setHasClickShare(hasClickShare);
    }

    @Override
    public void showShareView(Context context, ShareParams shareParams) {

        XModuleCenter.moduleForProtocol(PMenu.class).getMenuView(context).needShareList(shareParams).show();
    }

    @Override
    public void showShareView(Context context, ShareParams shareParams, IShareMenuCallback callback) {

        XModuleCenter.moduleForProtocol(PMenu.class).getMenuView(context).needShareList(shareParams).show(callback);
    }

    @Override
    public void showShareView(Context context, ShareParams shareParams, IShareMenuCallback callback, SharePlatform... platforms) {

        // Same as the two-argument form, but the given platforms are passed to screenPlatforms
        // before showing.
        XModuleCenter.moduleForProtocol(PMenu.class).getMenuView(context).needShareList(shareParams).screenPlatforms(platforms).show(callback);
    }

    @Override
    public void showShareView(Context context, ShareParams shareParams, SharePlatform... platforms) {

        XModuleCenter.moduleForProtocol(PMenu.class).getMenuView(context).needShareList(shareParams).screenPlatforms(platforms).show();
    }

    @Override
    public void preRequest(final Context context, final ShareParams shareParams, final SharePlatform platform, final OnShareViewListener listener) {
        ShareInfoFilter.preRequest(context, shareParams, platform, listener);
    }

    @Override
    public List<SharePluginInfo> getNativePluginInfos() {
        List<SharePluginInfo> ret = null;
        synchronized (nativePlugins) {
            ret = cloneSharePluginList(new ArrayList<ISharePlugin>(nativePlugins.values()));
        }
        return ret;
    }

    /**
     * Returns native infos whose platform is not in filterList, in registration order. Unlike the
     * third-party getters it applies no enabled or exclusive check; e.g. filtering QR code leaves
     * tao code and copy link.
     */
    @Override
    public List<SharePluginInfo> getNativePluginInfos(List<SharePlatform> filterList) {
        List<SharePluginInfo> ret = null;
        synchronized (nativePlugins) {
            ArrayList<ISharePlugin> copy = new ArrayList<>(nativePlugins.values());
            ret = new ArrayList<>();
            for (ISharePlugin plugin : copy) {
                if (plugin != null && !containsPlatform(plugin.getSharePluginInfo(), filterList)) {
                    ret.add(plugin.getSharePluginInfo());
                }
            }
        }
        return ret;
    }

    @Override
    public List<SharePluginInfo> getThirdAppPluginInfos(List<SharePlatform> whiteList, List<SharePlatform> filterList) {
        List<SharePluginInfo> ret = null;
        synchronized (thirdAppPlugins) {
            ArrayList<ISharePlugin> copy = new ArrayList<>(thirdAppPlugins.values());
            ret = new ArrayList<>();
            for (ISharePlugin plugin : copy) {
                if (plugin != null) {
                    //过滤指定的
                    SharePluginInfo info = plugin.getSharePluginInfo();
                    // Filtered platforms are dropped before any white-list check, so a platform in
                    // both lists is excluded.
                    if (containsPlatform(info, filterList)) {
                        continue;
                    }
                    // Exclusive or disabled plugins appear only when white-listed and enabled, so
                    // a disabled plugin never appears. E.g. an exclusive, enabled Alipay plugin is
                    // kept if whiteList contains Alipay and dropped otherwise.
                    if (plugin.isExclusively() || plugin.isEnable() == false) {
                        for (SharePlatform whitePlatform : whiteList) {
                            if (info.platform == whitePlatform) {
                                if (plugin.isEnable()) {
                                    ret.add(info);
                                }
                                break;
                            }
                        }
                    } else {
                        ret.add(info);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public List<SharePluginInfo> getThirdAppPluginInfos() {
        List<SharePluginInfo> ret = null;
        synchronized (thirdAppPlugins) {
            ArrayList<ISharePlugin> copy = new ArrayList<>(thirdAppPlugins.values());
            ret = new ArrayList<>();
            for (ISharePlugin plugin : copy) {
                if (plugin != null) {
                    SharePluginInfo info = plugin.getSharePluginInfo();
                    // Without a white list, only non-exclusive enabled plugins are returned.
                    if (!plugin.isExclusively() && plugin.isEnable()) {
                        ret.add(info);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public List<SharePluginInfo> getThirdAppPluginInfos(SharePlatform... whiteList) {
        List<SharePluginInfo> ret = null;
        synchronized (thirdAppPlugins) {
            ArrayList<ISharePlugin> copy = new ArrayList<>(thirdAppPlugins.values());
            ret = new ArrayList<>();
            for (ISharePlugin plugin : copy) {
                if (plugin != null) {
                    SharePluginInfo info = plugin.getSharePluginInfo();
                    // Same rule as the two-list overload without a filter list: exclusive plugins
                    // need to be named in the varargs white list and also be enabled.
                    if (!plugin.isExclusively() && plugin.isEnable()) {
                        ret.add(info);
                    } else {
                        for (SharePlatform whitePlatform : whiteList) {
                            if (info.platform == whitePlatform) {
                                if (plugin.isEnable()) {
                                    ret.add(info);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void sharePreRequest(final SharePlatform platform, final ShareParams shareParams, final Context context, final IShareCallback callback) {
        // Chains the server pre-request into share: on success the enriched ShareInfo and the
        // platform from the listener are shared; on failure a toast shows the message, or a
        // default server-error text if it is empty.
        ShareInfoFilter.preRequest(context, shareParams, platform, new OnShareViewListener() {
            @Override
            public void onLoadSuccess(SharePlatform platform, ShareInfo info) {
                ShareFrameworkImpl.this.share(platform, info, context, callback);
            }

            @Override
            public void onLoadFail(String msg) {
                ShareUtil.showToast(context, StringUtil.defaultIfEmpty(msg, "服务器错误"));
            }
        });
    }

    /**
     * 分享UT上报
     */
    @Override
    public void doShareTBS(Context context, ShareInfo shareInfo, SharePlatform platform) {
        // Passes a null share icon through to the four-argument ShareLinkWrapper report.
        ShareLinkWrapper.doShareTBS(context, shareInfo, platform, null);
    }

    @Override
    public void doShareTBS(Context context, ShareInfo shareInfo, SharePlatform platform, String shareIcon) {
        ShareLinkWrapper.doShareTBS(context, shareInfo, platform, shareIcon);
    }

    @Override
    public String getDataEncrypt(Context context, String data) {

        return StaticSafeEncrypt.getDataEncrypt(context, data);
    }
}
