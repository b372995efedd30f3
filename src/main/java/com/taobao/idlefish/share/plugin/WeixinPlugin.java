/*
 * Shares to WeChat chat through ShareWeixinController, passing false as the third argument to its
 * share method, and mirrors WeixinFriendPlugin apart from that flag, the messages and exclusivity.
 * share fetches the app key from PEnv, builds a controller and fires onShareStart. It then either
 * reroutes to SharePlatform.TaoCode through PShare with isFromWeixin set, when blockadeWxAppId is
 * set on a taocode channel, or runs shareToWeixin.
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

public class WeixinPlugin implements ISharePlugin {

    /**
     * The checks run in order: controller availability, then API support, then app id, then data.
     * Each failed check ends in onShareFailure and no share call.
     */
    private void shareToWeixin(Context context, ShareInfo data, ShareWeixinController weixinHelper, String weixinAppid,
            IShareCallback callback) {

        if ( weixinHelper == null || !weixinHelper.isAvailable()) {
            weixinHelper = new ShareWeixinController(context, weixinAppid);
        }

        // 调用前需要判断微信是否支持分享
        if(!weixinHelper.isApiSupported()){
            if(callback != null){
                callback.onShareFailure("您未安装微信或微信版本过低，试试其他途径分享吧~~");
            }
            return;
        }

        if (!StringUtil.isEmpty(weixinAppid)) {
            if (data == null) {
                callback.onShareFailure("数据为空，无法分享！");
                return;
            }
            // false is the flag value that separates this plugin from WeixinFriendPlugin's true;
            // the outcome comes back through callback.
            weixinHelper.share(context, data, false, callback);
        } else {
            if (callback != null) {
                callback.onShareFailure("还未注册微信appid，无法分享到微信");
            }
        }
    }

    @Override
    public SharePluginInfo getSharePluginInfo() {
        return new SharePluginInfo(SharePlatform.Weixin, "微信", R.drawable.share_comui_share_weixin);
    }

    @Override
    public boolean isAppSupport(Context context) {
        String weixinAppid = XModuleCenter.moduleForProtocol(PEnv.class).getWeixinAppKey();
        // A fresh controller is built per call just to answer isApiSupported.
        return new ShareWeixinController(context, weixinAppid).isApiSupported();
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public boolean isExclusively() {
        return false;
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
            // The reroute goes through the module-level PShare dispatcher with the same context
            // and callback, after onShareStart has already fired above.
            XModuleCenter.moduleForProtocol(PShare.class).share(SharePlatform.TaoCode, data, context, callback);
        }else{
            shareToWeixin(context, data, weixinHelper, weixinAppid, callback);
        }
    }

}
