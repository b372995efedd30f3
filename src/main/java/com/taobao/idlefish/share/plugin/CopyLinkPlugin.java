/*
 * Copies a share's link to the system clipboard and reports the outcome through IShareCallback. It
 * is always enabled and supported, since it needs no other app.
 */
package com.taobao.idlefish.share.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.xframework.util.StringUtil;

/**
 * <br>= 详细描述 =
 * <br>移动分享-复制链接.
 */
public class CopyLinkPlugin implements ISharePlugin {

    public CopyLinkPlugin() {
    }

    @Override
    public void share(ShareInfo shareInfo, Context activity, final IShareCallback callback) {
        // The guard accepts text or link, but only the link is copied: a share with text and no
        // link gets onShareStart and then onShareFailure with an empty message.
        if (shareInfo != null && (!StringUtil.isEmpty(shareInfo.text) ||
                !StringUtil.isEmpty(shareInfo.link))) {
            if (null != callback) {
                callback.onShareStart();
            }
            ClipboardManager cmb = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null && !StringUtil.isEmpty(shareInfo.link)) {
                // The label "share" differs from TBShareUtils.needClearLabel, so
                // clearClipboardIfNeeded does not wipe a link copied here.
                ClipData clip = ClipData.newPlainText("share", shareInfo.link);
                cmb.setPrimaryClip(clip);
                if (null != callback) {
                    // Success carries a display message, unlike the no-argument onShareSuccess
                    // used by the other plugins.
                    callback.onShareSuccess("复制成功");
                }
            } else {
                if (null != callback) {
                    callback.onShareFailure("");
                }
            }
        } else {
            if (null != callback) {
                callback.onShareFailure("share data is null");
            }
        }

    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public boolean isAppSupport(Context activity) {
        return true;
    }

    @Override
    public SharePluginInfo getSharePluginInfo() {
        return new SharePluginInfo(SharePlatform.Copy, "复制链接", R.drawable.share_comui_share_copy);
    }

    @Override
    public boolean isExclusively() {
        return false;
    }
}
