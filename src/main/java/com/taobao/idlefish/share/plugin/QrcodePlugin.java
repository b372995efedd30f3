/*
 * Offers a QR code share entry that opens QrCodeShareActivity with the ShareInfo. It is always
 * enabled and supported, and needs an Activity context. The only callback it ever fires is the
 * failure for a non-Activity context.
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
import com.taobao.idlefish.share.qrcode.QrCodeShareActivity;

public class QrcodePlugin implements ISharePlugin {

	@Override
	public boolean isEnable() {
		return true;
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
	public boolean isAppSupport(Context context) {
		return true;
	}

	@Override
	public SharePluginInfo getSharePluginInfo() {
		return new SharePluginInfo(SharePlatform.QRCode, "二维码", R.drawable.share_comui_share_qr);
	}

	@Override
	public void share(ShareInfo info, Context context, IShareCallback callback) {
		if (context instanceof Activity) {
			// The callback is not passed on, so the outcome of the QR share is never reported
			// through it.
			QrCodeShareActivity.startActivity(context, info);
		} else {
			if (callback != null) {
				callback.onShareFailure("context must instanceof Activity");
			}
		}
	}

}
