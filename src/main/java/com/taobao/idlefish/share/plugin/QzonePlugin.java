/*
 * Shares to QQ空间 through the Tencent open SDK, always as a web page. Routing, the support check,
 * the app key and the dispatch-time success report follow QQPlugin. Here a null callback is
 * tolerated throughout, title and summary get a default, and the image goes in as a one-item list
 * under imageUrl.
 */
package com.taobao.idlefish.share.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.PShare;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QzonePlugin implements ISharePlugin {

	@Override
	public SharePluginInfo getSharePluginInfo() {
		return new SharePluginInfo(SharePlatform.Qzone, "QQ空间", R.drawable.share_comui_share_qqzone);
	}

	@Override
	public boolean isAppSupport(Context context) {
		// The same SDK check QQPlugin uses, since QQ空间 shares go through the QQ app.
		return Util.isMobileQQSupportShare(context);
	}

	/**
	 * 是否为独占分享
	 * 
	 * @return true为独占 false非独占
	 */
	@Override
	public boolean isExclusively() {
		return false;
	}

	@Override
	public boolean isEnable() {
		return true;
	}

	/**
	 * 分享到QQ空间
	 */
	private void shareToQzone(ShareInfo info, Context context, IShareCallback callback) {
		// As in QQPlugin, this failure fires before onShareStart, so no start event is seen.
		if (!this.isAppSupport(context)) {
			if (callback != null) {
				callback.onShareFailure("您未安装QQ或QQ版本过低，试试其他途径分享吧~");
			}
			return;
		}

		// This literal is kept only when PEnv is missing or returns a null key.
		String qqAppId = "YOUR_QQ_APP_ID";
		if (XModuleCenter.moduleForProtocol(PEnv.class) != null && XModuleCenter.moduleForProtocol(PEnv.class).getQQAppKey() != null) {
			qqAppId = XModuleCenter.moduleForProtocol(PEnv.class).getQQAppKey();
		}

		Tencent mTencent = Tencent.createInstance(qqAppId, context);
		if (callback != null) {
			callback.onShareStart();
		}
		IUiListener listener = new IUiListener() {
			@Override
			public void onComplete(Object o) {
			}

			@Override
			public void onError(UiError uiError) {
			}

			@Override
			public void onCancel() {
			}
		};

		// 以网页形式分享到QQ空间
		shareWebPageToQzone((Activity) context, mTencent, info, listener);
		if (callback != null) {
			// Reported once shareToQzone has handed the bundle to the SDK; the listener never
			// reports the real result.
			callback.onShareSuccess();
		}
	}

	/**
	 * 分享到QQ空间网页
	 */
	private void shareWebPageToQzone(Activity activity, Tencent tencent, ShareInfo info, IUiListener listener) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// title是分享内容显示的标题
		params.putString("title", StringUtil.valueOrDefault(info.title, "闲鱼"));
		params.putString("summary", StringUtil.valueOrDefault(info.text, "闲鱼"));
		// targetUrl是点击后能够跳转到的连接
		params.putString("targetUrl", info.link);
		// The list holds at most one entry, local path first. When both are missing an empty list
		// is still put under imageUrl.
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (!StringUtil.isNullOrEmpty(info.imagePath)) {
			imageUrls.add(info.imagePath);
		} else if (info.image != null) {
			imageUrls.add(info.image);
		}
		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("cflag", 0);
		params.putString("appName", "闲鱼");
		tencent.shareToQzone(activity, params, listener);
	}

	@Override
	public void share(ShareInfo info, Context context, IShareCallback callback) {
		// The callback may be null; it is checked before use.
		if (!(context instanceof Activity)) {
			// QQ sdk需要context必须为activity
			if (callback != null) {
				callback.onShareFailure("context needs instanceof Activity!");
			}
			return;
		}
		// 分享到QQ空间时，如果配置了屏蔽QQ，则使用淘口令分享渠道分享商品
		if (info.blockadeQQAppId && StringUtil.isEqual(info.channelType, ShareInfo.CHANNEL_TYPE_TAOCODE)) {
			// Sets the same isFromQQ flag as QQPlugin, so from this flag alone the TaoCode side
			// cannot tell QQ空间 from QQ.
			info.isFromQQ = true;
			XModuleCenter.moduleForProtocol(PShare.class).share(SharePlatform.TaoCode, info, context, callback);
		} else {
			shareToQzone(info, context, callback);
		}
	}
}
