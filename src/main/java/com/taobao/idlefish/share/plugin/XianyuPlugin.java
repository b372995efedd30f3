/*
 * Shares inside the app by opening a router page that receives the whole ShareInfo as its object,
 * with fade transitions. share picks the group page only when data.extraParams parses as JSON
 * whose chatType is "group". Every other case, including null, unparsable input or another chat
 * type, opens the regular share page. Success is reported as soon as the page is opened, without
 * awaiting the page's own result.
 */
package com.taobao.idlefish.share.plugin;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

public class XianyuPlugin implements ISharePlugin {

    private static final String CHAT_TYPE_CHAT  = "chat";
    /**
     * Only the "group" value changes routing in share.
     */
    private static final String CHAT_TYPE_GROUP = "group";

    private void openXianyuShare(ShareInfo data, Context context) {
        XModuleCenter.moduleForProtocol(PRouter.class).build("fleamarket://xianyu_share").withObject(data).withTransition(R.anim.fade_in, R.anim.fade_out).open(context);
    }

    private void openGroupShare(ShareInfo data, Context context) {
        XModuleCenter.moduleForProtocol(PRouter.class).build("fleamarket://share_group").withObject(data).withTransition(R.anim.fade_in, R.anim.fade_out).open(context);
    }

    @Override
    public SharePluginInfo getSharePluginInfo() {
        return new SharePluginInfo(SharePlatform.Xianyu, "聊天消息", R.drawable.share_comui_share_xianyu);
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
        return true;
    }

    @Override
    public void share(final ShareInfo data, Context context, IShareCallback callback) {
        if (data.extraParams != null) {
            JSONObject extraParams = null;
            try {
                extraParams = JSONObject.parseObject(data.extraParams);
            } catch (Exception e) {
                // not valid JSON; the regular share page is opened below
            }
            // For example, {"chatType":"group"} opens share_group, while {"chatType":"chat"} or {}
            // opens xianyu_share.
            if (extraParams != null && StringUtil.isEqual(extraParams.getString("chatType"), CHAT_TYPE_GROUP)) {
                openGroupShare(data, context);
            } else {
                openXianyuShare(data, context);
            }
        } else {
            openXianyuShare(data, context);
        }
        // onShareStart is never called here; onShareSuccess fires right after the route is opened.
        if (callback != null) {
            callback.onShareSuccess();
        }

    }
}
