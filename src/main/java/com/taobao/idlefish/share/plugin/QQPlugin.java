/*
 * Shares to mobile QQ through the Tencent open SDK. share needs an Activity context. When QQ is
 * blocked for a TaoCode channel it sends the share through PShare to the TaoCode platform instead;
 * otherwise it calls shareToQQ. shareToQQ checks QQ support, creates a Tencent instance with the
 * PEnv app key and sends either an image bundle or a web page bundle. The SDK listener does
 * nothing, so success is reported as soon as the bundle is handed to the SDK, not from its result.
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
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQPlugin implements ISharePlugin {

	/**
	 * 是否为独占分享
	 * 
	 * @return true为独占 false非独占
	 */
	@Override
	public boolean isExclusively() {
		return false;
	}

	/**
	 * 分享图片到QQ
	 */
	private void shareImageToQQ(Activity activity, Tencent tencent, ShareInfo info, IUiListener listener) {
		Bundle params = new Bundle();
		// A local path takes priority over a network URL. With neither present, the bundle carries
		// no image key but is still sent.
		if (!StringUtil.isNullOrEmpty(info.imagePath)) {// 本地图片
			params.putString("imageLocalUrl", info.imagePath);
		} else if (info.image != null) {// 网络图片
			params.putString("imageUrl", info.image);
		}
		params.putString("appName", "闲鱼");
		// Differs from the web page bundle only in this req_type value and in carrying no title,
		// targetUrl or summary.
		params.putInt("req_type", 5);
		params.putInt("cflag", 0);
		tencent.shareToQQ(activity, params, listener);
	}

	/**
	 * 分享到QQ
	 */
	private void shareToQQ(ShareInfo info, Context context, IShareCallback callback) {
		// If QQ is missing or too old, the failure callback fires before onShareStart, so callers
		// never see a start for this case.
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

		// A new Tencent instance is created for every share.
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

		// The cast is guarded because share already rejected non-Activity contexts, and shareToQQ
		// is called only from there.
		if (StringUtil.isEqual(info.contentType, ShareParams.MessageType.IMAGE.getValue())) {// 图片
			shareImageToQQ((Activity) context, mTencent, info, listener);
		} else {// 网页
			shareWebPageToQQ((Activity) context, mTencent, info, listener);
		}
		if (callback != null) {
			// Called right after the SDK call returns, whether or not the user completes or
			// cancels the share in QQ.
			callback.onShareSuccess();
		}
	}

	/**
	 * 分享网页到QQ
	 */
	private void shareWebPageToQQ(Activity activity, Tencent tencent, ShareInfo info, IUiListener listener) {
		Bundle params = new Bundle();
		params.putString("title", info.title);
		params.putString("targetUrl", info.link);
		params.putString("summary", info.text);
		if (!StringUtil.isNullOrEmpty(info.imagePath)) {
			params.putString("imageLocalUrl", info.imagePath);
		} else if (info.image != null) {
			params.putString("imageUrl", info.image);
		}
		params.putString("appName", "闲鱼");
		params.putInt("req_type", 1);
		params.putInt("cflag", 0);
		tencent.shareToQQ(activity, params, listener);
	}

	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public boolean isAppSupport(Context context) {
		// The same SDK check QzonePlugin uses, so both report the same support for a given device.
		return Util.isMobileQQSupportShare(context);
	}

	@Override
	public SharePluginInfo getSharePluginInfo() {
		return new SharePluginInfo(SharePlatform.QQ, "QQ", R.drawable.share_comui_share_qq);
	}

	/**
	 * 分享
	 * 
	 * @param info
	 *            PShare内部的协议分享
	 * @param context
	 *            分享上下文
	 * @param callback
	 *            分享回调函数
	 */
	@Override
	public void share(ShareInfo info, Context context, IShareCallback callback) {
		// Non-Activity contexts are turned away first, before info is read.
		if (!(context instanceof Activity)) {
			// QQ sdk需要context必须为activity
			callback.onShareFailure("context needs instanceof Activity!");
			return;
		}
		// 分享到QQ时，如果配置了屏蔽QQ，则使用淘口令分享渠道分享商品
		if (info.blockadeQQAppId && StringUtil.isEqual(info.channelType, ShareInfo.CHANNEL_TYPE_TAOCODE)) {
			// Sets the flag on the caller's info so the TaoCode plugin can see where the share
			// came from; QzonePlugin sets the same flag.
			info.isFromQQ = true;
			XModuleCenter.moduleForProtocol(PShare.class).share(SharePlatform.TaoCode, info, context, callback);
		} else {
			shareToQQ(info, context, callback);
		}
	}
}
