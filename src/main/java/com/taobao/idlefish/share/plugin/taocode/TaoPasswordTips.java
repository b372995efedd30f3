/*
 * Generates a password for shared content, puts it on the clipboard and shows a full-screen popup
 * with its text. share fills defaults, reuses one TaoPasswordExecutor and, when the password
 * arrives, copies executor.getPassword(), saves it with its valid date through TBShareUtils, shows
 * the popup and reports success to the IShareCallback. The popup is built once and reused; its
 * buttons either launch WeChat or QQ, clear the clipboard, or only close it. The Activity comes
 * from the second constructor, and share does nothing without it.
 */
package com.taobao.idlefish.share.plugin.taocode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taobao.idlefish.protocol.api.ApiShareTaoCodePasswordResponse;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.share.ShareUtil;
import com.taobao.idlefish.share.clipboardshare.business.TBShareUtils;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 口令分享tips展示
 *
 */
public class TaoPasswordTips {

    private static final String TAG = "TaoPasswordTips";
    /**
     * These equal the values of ShareTypeQQ and ShareTypeWeixin and are the only strings openApp
     * acts on.
     */
    private static final String QQ_TYPE = "QQ";
    private static final String WEIXIN_TYPE = "Weixin";

    /**
     * Created by the first setupPopup call and reused afterwards; the click listeners dismiss it
     * without a null check because they only run from its own views.
     */
    private PopupWindow mPopupWindow;
    /**
     * Created on the first share and reused, so getPassword reflects the latest response.
     */
    private TaoPasswordExecutor executor;
    /**
     * Set by share; getPackageName switches on it, so it must be called after share.
     */
    private TaoPasswordShareType shareType;
    private Activity context;
    /**
     * Either flag true shows the button list, both false the icon list; the share button prefers
     * WeChat over QQ.
     */
    private boolean isFromWeixin;
    private boolean isFromQQ;

    private TextView warnDetail;
    private View iconList, buttonList;

    /**
     * Leaves context null, so share returns at once.
     */
    public TaoPasswordTips() {

    }

    public TaoPasswordTips(@NonNull Activity context, boolean isFromWeixin, boolean isFromQQ) {
        this.context = context;
        this.isFromWeixin = isFromWeixin;
        this.isFromQQ = isFromQQ;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped icon's String tag goes to openApp, so only tags equal to "Weixin" or "QQ"
            // launch anything after the popup closes.
            String type = (String) v.getTag();
            mPopupWindow.dismiss();
            openApp(type);
        }
    }, shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With both flags false no app is opened, only the popup closes.
            mPopupWindow.dismiss();
            Log.d("share_clipboard", "cancel");
            if (isFromWeixin) {
                openApp(WEIXIN_TYPE);
            } else if (isFromQQ) {
                openApp(QQ_TYPE);
            }
        }
    }, backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only closes the popup; the password stays on the clipboard.
            mPopupWindow.dismiss();
        }
    }, cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            // Cancel discards the copied password by clearing the clipboard.
            copyToClipboard(null);
        }
    };

    /**
     * 显示PopView
     */
    @SuppressLint("InflateParams")
    private void show(String text, View parent) {
        // Skips showing for empty text, a finishing Activity or one without window focus; by then
        // the password is already on the clipboard.
        if (TextUtils.isEmpty(text) || context.isFinishing() || !context.hasWindowFocus()) {
            return;
        }
        setupPopup(text);
        try {
            mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Throwable e) {
            // A failing showAtLocation is rethrown only when the environment reports debug mode
            // and is ignored otherwise.
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(e);
            }
        }
    }

    private void setupPopup(String text) {
        // Views are inflated and wired once; later calls only update visibility and text.
        if (null == mPopupWindow) {
            View popupView = LayoutInflater.from(context).inflate(R.layout.share_taopassword_popup, null);

            View ivWeixin = popupView.findViewById(R.id.ivWeixin);
            View ivWeixinPengyouquan = popupView.findViewById(R.id.ivWeixinPengyouquan);
            View ivQQ = popupView.findViewById(R.id.ivQQ);
            View ivQzone = popupView.findViewById(R.id.ivQzone);
            warnDetail = (TextView) popupView.findViewById(R.id.tvWarnDetail);
            buttonList = popupView.findViewById(R.id.button_list);
            iconList = popupView.findViewById(R.id.icon_list);

            View back = popupView.findViewById(R.id.back);
            View goShare = popupView.findViewById(R.id.go_share);
            View goCancel = popupView.findViewById(R.id.go_cancel);

            ivWeixin.setOnClickListener(onClickListener);
            ivWeixinPengyouquan.setOnClickListener(onClickListener);
            ivQQ.setOnClickListener(onClickListener);
            ivQzone.setOnClickListener(onClickListener);

            back.setOnClickListener(backListener);
            goCancel.setOnClickListener(cancelListener);
            goShare.setOnClickListener(shareListener);
            // Full-screen and focusable, with outside touches not dismissing it, so it closes only
            // through its buttons or onDestroy.
            mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setFocusable(true);
        }
        if (!isFromWeixin && !isFromQQ) {
            buttonList.setVisibility(View.GONE);
            iconList.setVisibility(View.VISIBLE);
        } else {
            buttonList.setVisibility(View.VISIBLE);
            iconList.setVisibility(View.GONE);
        }
        warnDetail.setText(text);
    }

    /**
     * 显示那个一闪而过的toast提示
     */
    private void showLoadError(String error) {
        ShareUtil.showToast(context, "淘口令加载失败！" + error);
    }

    /**
     * clipboardText==null时表示清空剪切板
     *
     * @param clipboardText
     */
    private void copyToClipboard(String clipboardText) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied or cleared.
        if (null == clipboardManager) {
            return;
        }
        // A null text still yields a clip that replaces the current primary clip, which is how a
        // null argument clears it.
        ClipData clip = ClipData.newPlainText(null, clipboardText);
        clipboardManager.setPrimaryClip(clip);
    }

    private void openApp(String type) {
        if (type == null) {
            return;
        }
        // Each target is checked for installation first, with a toast suggesting pasting
        // elsewhere; otherwise its launch intent is started from the application context, and
        // nothing happens if the package has none.
        if (type.equals(WEIXIN_TYPE)) {
            if (!ShareUtil.isAppInstalled(context, TaoPasswordExecutor.WEIXIN_PKG)) {
                ShareUtil.showToast(context, "还没有安装微信噢，可以去任何地方粘贴分享哦~");
                return;
            }
            Intent intent = XModuleCenter.getApplication().getPackageManager().getLaunchIntentForPackage(TaoPasswordExecutor.WEIXIN_PKG);
            if (intent != null) {
                XModuleCenter.getApplication().startActivity(intent);
            }
        } else if (type.equals(QQ_TYPE)) {
            if (!ShareUtil.isAppInstalled(context, TaoPasswordExecutor.QQ_PKG)) {
                ShareUtil.showToast(context, "还没有安装QQ噢，可以去任何地方粘贴分享哦~");
                return;
            }
            Intent intent = XModuleCenter.getApplication().getPackageManager().getLaunchIntentForPackage(TaoPasswordExecutor.QQ_PKG);
            if (intent != null) {
                XModuleCenter.getApplication().startActivity(intent);
            }
        }
    }

    /**
     * 生成口令并放入剪切板，成功后弹出提示
     */
    public void share(TaoPasswordShareType shareType, TaoPasswordContent content, String extrajson, final IShareCallback shareCallBack) {
        if (context == null || content == null) {
            return;
        }
        // Only url is checked here; an empty title reaches the executor, which reports it through
        // onFailed and so to shareCallBack.
        if (TextUtils.isEmpty(content.url)) {
            showLoadError("内容 or 链接 为空");
            return;
        }
        if (TextUtils.isEmpty(content.sourceType)) {
            // The caller's content object is changed in place, so the default "other" stays on it
            // after this call.
            content.sourceType = "other";
        }

        final TaoPasswordContent mContent = content;
        this.shareType = shareType;
        if (TextUtils.isEmpty(content.sourceType)) {
            content.sourceType = "other";
        }
        if (executor == null) {
            executor = new TaoPasswordExecutor();
        }

        executor.requestPassword(context, mContent, new TaoPasswordListener() {
            @Override
            public void onDidCopyed(ApiShareTaoCodePasswordResponse.ResultData data, TaoPasswordContent content) {
                Log.d("share_clipboard", "didcopyed");
                // The check uses data.password, while the clipboard and popup use
                // executor.getPassword(), which holds data.content.
                if (TextUtils.isEmpty(data.password)) {
                    onFailed("接口异常");
                    return;
                }
                String copyString;
                if (content.withUrl) {
                    copyString = content.title + data.url + content.taocodePrefix + data.password + content.taocodeSubfix;
                } else {
                    copyString = content.title + content.taocodePrefix + data.password + content.taocodeSubfix;
                }
                Log.d("share_clipboard", "===分享old===设置到回流中使用的剪切板文案=======" + copyString);
                Log.d("share_clipboard", "===分享升级===设置到回流中使用的剪切板文案=======" + executor.getPassword());
                copyToClipboard(executor.getPassword());// 放入剪切板
                // A null valid date is saved as an empty string next to data.password.
                String validTime = (data.validDate == null ? "" : data.validDate);
                TBShareUtils.saveCopiedContent(XModuleCenter.getApplication(), validTime, data.password);
                Log.d("share_clipboard", "===分享===TBShareUtils PUT==time=" + (validTime) + " pswd=" + data.password);

                // The popup is anchored to the Activity's decor view, and onSuccess reports
                // success to the callback whether or not show actually displayed it.
                show(executor.getPassword(), context.getWindow().getDecorView());
                onSuccess();
            }

            @Override
            public void onClicked(TaoPasswordShareType shareType) {
                Log.d("share_clipboard", "clicked");
            }

            @Override
            public void onFailed(String msg) {
                Log.d("share_clipboard", "failed");
                if (null != shareCallBack) {
                    shareCallBack.onShareFailure(msg);
                }
            }

            @Override
            public void onFailedClicked(String msg) {
                Log.d("share_clipboard", "failedClicked");
            }

            @Override
            public void onSuccess() {
                Log.d("share_clipboard", "success");
                if (null != shareCallBack) {
                    shareCallBack.onShareSuccess();
                }
            }

            @Override
            public void onCancel() {
                Log.d("share_clipboard", "cancel");
                // Clears the clipboard before reporting the cancel.
                copyToClipboard(null);
                if (null != shareCallBack) {
                    shareCallBack.onShareCancel();
                }
            }
        });
    }

    /**
     * 当前分享类型对应的包名
     */
    public String getPackageName() {
        // ShareTypeOther has no case and yields null.
        switch (shareType) {
            case ShareTypeQQ:
                return TaoPasswordExecutor.QQ_PKG;
            case ShareTypeQzone:
                return TaoPasswordExecutor.QZONE_PKG;
            case ShareTypeWeixin:
                return TaoPasswordExecutor.WEIXIN_PKG;
        }
        return null;
    }

    public void onDestroy() {
        // Dismisses only a popup that is showing; a popup never created or already closed is left
        // alone.
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
