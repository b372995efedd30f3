/*
 * Shares a ShareInfo as a password-style code rather than through an installed app, which is why
 * support and enablement are hard-coded true and the plugin is not exclusive. share copies the
 * image, title, prefix and suffix, short-link flag and link into a TaoPasswordContent tagged with
 * business id "xianyu". It then hands that content to TaoPasswordTips, which needs an Activity.
 * onShareStart fires before the Activity check, so a non-Activity context gives start followed by
 * failure.
 */
package com.taobao.idlefish.share.plugin;

import android.app.Activity;
import android.content.Context;

import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.share.plugin.taocode.TaoPasswordContent;
import com.taobao.idlefish.share.plugin.taocode.TaoPasswordShareType;
import com.taobao.idlefish.share.plugin.taocode.TaoPasswordTips;
import com.taobao.idlefish.xframework.util.StringUtil;

public class TaoCodePlugin implements ISharePlugin {

    private static final int MAX_TEXT_LENGTH = 198;

    /**
     * 返回一个字符串，像这样的格式: text1#text2#，总长度截断到 MAX_TEXT_LENGTH
     */
    private String joinWithSeparator(String text1, String text2) {
        if (text1 == null) {
            text1 = "";
        }
        if (text2 == null) {
            text2 = "";
        }

        String result = "";
        while (text1.length() + text2.length() > MAX_TEXT_LENGTH) {
            if (text1.length() < MAX_TEXT_LENGTH) {
                result = result + text1;
                result = result + "#" + text2.substring(0, MAX_TEXT_LENGTH - text1.length()) + "#";
            } else {
                result = result + text1.substring(0, MAX_TEXT_LENGTH) + "##";
            }
            return result;
        }

        result = result + text1;
        result = result + "#" + text2 + "#";
        return result;
    }

    @Override
    public SharePluginInfo getSharePluginInfo() {
        // Pairs SharePlatform.TaoCode with its label and drawable; the other plugins build their
        // SharePluginInfo the same way.
        return new SharePluginInfo(SharePlatform.TaoCode, "淘口令", R.drawable.share_comui_share_taopassword);
    }

    @Override
    public boolean isAppSupport(Context context) {
        return true;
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
    public void share(final ShareInfo data, Context context, IShareCallback callback) {

        TaoPasswordContent passwordContent = new TaoPasswordContent();
        passwordContent.businessId = "xianyu";
        // A remote image URL takes precedence over a local path; if both are empty, picUrl is left
        // as TaoPasswordContent initialises it.
        if (!StringUtil.isEmpty(data.image)) {
            passwordContent.picUrl = data.image;
        } else if (!StringUtil.isEmpty(data.imagePath)) {
            passwordContent.picUrl = data.imagePath;
        }
        passwordContent.title = data.title;
        passwordContent.taocodePrefix = data.taocodePrefix;
        passwordContent.taocodeSubfix = data.taocodeSubfix;
        passwordContent.withUrl = data.showTaocodeShortLink;
        String url = data.link;
        if (url != null && !url.startsWith("http")) {
            url = "http://" + url;
        }
        passwordContent.url = url;

        if (callback != null) {
            callback.onShareStart();
        }
        if (!(context instanceof Activity)) {
            if (callback != null) {
                callback.onShareFailure("context instanceof Activity failure");
            }
            return;
        }
        // TaoPasswordTips takes the Activity plus the Weixin and QQ origin flags set by callers;
        // WeixinPlugin and WeixinFriendPlugin set isFromWeixin before rerouting here.
        TaoPasswordTips tips = new TaoPasswordTips((Activity) context, data.isFromWeixin, data.isFromQQ);
        // The share type is ShareTypeWeixin whatever the origin flags say, and the callback is
        // passed through so TaoPasswordTips reports the outcome.
        tips.share(TaoPasswordShareType.ShareTypeWeixin, passwordContent, data.sceneId, callback);
    }
}
