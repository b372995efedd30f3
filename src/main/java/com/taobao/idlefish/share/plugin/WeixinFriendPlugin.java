/*
 * Shares to WeChat moments through ShareWeixinController, passing true as the third argument to
 * its share method. share reads the WeChat app key from the PEnv module, builds a controller and
 * fires onShareStart. When data.blockadeWxAppId is set and channelType equals
 * CHANNEL_TYPE_TAOCODE, it reroutes to SharePlatform.TaoCode through PShare; otherwise it calls
 * shareToWeixinFriend. Unlike WeixinPlugin, it reports itself as exclusive.
 */
package com.taobao.idlefish.share.plugin;

import android.content.Context;

import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.PShare;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.share.plugin.weixin.ShareWeixinController;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

public class WeixinFriendPlugin implements ISharePlugin {

    /**
     * Rebuilds the controller when it is null or not available, then checks API support before the
     * app id, so a missing WeChat is reported even when no app id is configured.
     */
    private void shareToWeixinFriend(Context context, ShareInfo data, ShareWeixinController weixinHelper, String weixinAppid,
                                   IShareCallback callback) {

        if (weixinHelper == null || !weixinHelper.isAvailable()) {
            weixinHelper = new ShareWeixinController(context, weixinAppid);
        }

        // 调用前需要判断微信是否支持分享
        if (!weixinHelper.isApiSupported()) {
            if (callback != null) {
                callback.onShareFailure("还没有安装微信，可以使用淘口令或者复制分享哦~");
            }
            return;
        }

        // An empty app id ends in failure without calling the controller's share.
        if (!StringUtil.isEmpty(weixinAppid)) {
            if (data == null) {
                callback.onShareFailure("sharedata 为空，无法分享！");
                return;
            }
            // true here is the one argument that differs from WeixinPlugin, which passes false;
            // the controller reports the result through callback.
            weixinHelper.share(context, data, true, callback);
        } else {
            if (callback != null) {
                callback.onShareFailure("还未注册微信appid，无法分享到微信");
            }
        }
    }

    @Override
    public SharePluginInfo getSharePluginInfo() {
        return new SharePluginInfo(SharePlatform.WeixinFriend, "朋友圈", R.drawable.share_comui_share_weixin_pengyou);
    }

    @Override
    public boolean isAppSupport(Context context) {
        String weixinAppid = XModuleCenter.moduleForProtocol(PEnv.class).getWeixinAppKey();
        // A throwaway controller is built on each call just to ask isApiSupported.
        return new ShareWeixinController(context, weixinAppid).isApiSupported();
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public boolean isExclusively() {
        return true;
    }

    @Override
    public void share(ShareInfo data, Context context, IShareCallback callback) {
        String weixinAppid = XModuleCenter.moduleForProtocol(PEnv.class).getWeixinAppKey();
        final ShareWeixinController weixinHelper = new ShareWeixinController(context, weixinAppid);
        if (callback != null) {
            callback.onShareStart();
        }
        //屏蔽微信appid且渠道为淘口令时，改走淘口令分享
        if(data.blockadeWxAppId && StringUtil.isEqual(data.channelType, ShareInfo.CHANNEL_TYPE_TAOCODE)){
            //标记来源为微信
            data.isFromWeixin = true;
            // isFromWeixin is set on the caller's ShareInfo before rerouting, so the TaoCode path
            // sees it. onShareStart has already fired above, and the same callback goes along.
            XModuleCenter.moduleForProtocol(PShare.class).share(SharePlatform.TaoCode, data, context, callback);
        }else{
            shareToWeixinFriend(context, data, weixinHelper, weixinAppid, callback);
        }
    }

}
