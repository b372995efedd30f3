package com.taobao.idlefish.protocol.share;

import android.content.Context;
import android.content.Intent;

import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.protocol.net.ApiCallBack;

import java.util.List;

/**
 * Share service. Plugins are registered as native or third-party, listed as SharePluginInfo, and
 * shown or run per SharePlatform. It also covers link wrapping, encryption helpers and lifecycle
 * hooks.
 */
public interface PShare extends Protocol {
    /**
     * 执行一个分享动作
     *
     * @param platform
     * @param shareInfo
     * @param activity
     * @param callback
     */
    void share(SharePlatform platform, ShareInfo shareInfo, Context activity, IShareCallback callback);

    /**
     * 执行一个分享动作, 这个在 share 之前调用,更新用户信息到缓存中
     *
     * @param platform
     * @param object
     * @param activity
     * @param callback
     */
    void sharePreRequest(SharePlatform platform, ShareParams object,  Context activity , IShareCallback callback);

    /**
     * wrap了以后，用户点击该链接将会打开闲鱼客户端并跳转到分享action指定页面，否则将跳到h5分享页
     *
     * @param context
     * @param url
     * @param subject
     * @param text
     * @param imgUrl
     */
    String wrapShareLink(Context context, String url, String subject, String text, String imgUrl);

    /**
     * 是否完成点击按钮分享
     *
     * @return
     */
    boolean hasClickShare();

    /**
     * 是否点击微博分享
     *
     * @return
     */
    boolean isEnterWeibo();

    /**
     * 用户通过shareURi方式进入后的处理
     *
     * @return
     */
    String doShareLinkProcess(String from);

    /**
     * 用户通过shareURi方式进入后的处理
     */
    void doShareLinkProcess(Intent intent);

    /**
     * 返回加密后的sceneId
     *
     * @param context
     * @param sceneId
     */
    String getSceneIdEncrypt(Context context, String sceneId);

    /**
     * 返回用户ID加密字符串
     *
     * @return
     */
    String getUtsKShareUserId(String utdid);


    /**
     * 拉取分享二合一抽奖
     *
     * @param lotteryId
     * @param sceneId
     * @param callback
     */
    void requestShareLottery(String lotteryId, String sceneId, ApiCallBack callback);


    /**
     * 通知分享抽卡请求
     *
     * @param sceneType
     * @param callback
     */
    void requestShareDraw(String sceneType, ApiCallBack callback);

    /**
     * 返回加密后的data，被加密的data必须为纯文本
     *
     * @param context
     * @param data
     */
    String getDataEncrypt(Context context, String data);


    /**
     * 注册原生分享插件
     *
     * @param sharePlugin
     */
    ISharePlugin registerNativeSharePlugin(ISharePlugin sharePlugin);

    /**
     * 注册第三方分享插件
     *
     * @param sharePlugin
     */
    ISharePlugin registerThirdAppSharePlugin(ISharePlugin sharePlugin);


    /**
     * 反注册分享插件
     *
     * @param platform
     */
    ISharePlugin unRegisterSharePlugin(SharePlatform platform);

    /**
     * 拿到所有的SharePluginInfo
     *
     * @return
     */
    List<SharePluginInfo> getNativePluginInfos();

    /**
     * Returns the native plugin infos limited to the given platforms.
     */
    List<SharePluginInfo> getNativePluginInfos(List<SharePlatform> platforms);

    List<SharePluginInfo> getThirdAppPluginInfos();

    /**
     * Returns the third-party plugin infos limited to the given platforms.
     */
    List<SharePluginInfo> getThirdAppPluginInfos(SharePlatform... platforms);

    /**
     * Filters the third-party plugins by an include list and an exclude list.
     */
    List<SharePluginInfo> getThirdAppPluginInfos(List<SharePlatform> includePlatforms, List<SharePlatform> excepPlatforms);

    /**
     * Writes the flag that hasClickShare reads.
     */
    void setHasClickShare(boolean hasClickShare);

    /**
     * Prepares share content for one platform. The result comes back through onShareViewListener.
     */
    void preRequest(Context context, ShareParams shareParams, SharePlatform platform, OnShareViewListener onShareViewListener);


    /**
     * Lifecycle hooks forwarded when the app comes to the foreground and when an activity pauses.
     */
    void onAppForeground();

    void onActivityPaused();

    /**
     * Writes the flag that isEnterWeibo reads.
     */
    void setEnterWeibo(boolean isEnterWeibo);

    void showShareView(Context context, ShareParams shareParams);

    /**
     * The varargs list names platforms to leave out of the share view.
     */
    void showShareView(Context context, ShareParams shareParams, SharePlatform... ignorePlatforms);

    void showShareView(Context context, ShareParams shareParams, IShareMenuCallback callback);

    /**
     * Combines the menu callback with platforms to leave out.
     */
    void showShareView(Context context, ShareParams shareParams, IShareMenuCallback callback, SharePlatform... ignorePlatforms);

    void doShareTBS(Context c, ShareInfo shareInfo, SharePlatform platform);

    /**
     * Same as the three-argument doShareTBS, with an extra ext string.
     */
    void doShareTBS(Context c, ShareInfo shareInfo, SharePlatform platform, String ext);
}
