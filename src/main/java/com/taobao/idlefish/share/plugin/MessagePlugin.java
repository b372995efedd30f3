/*
 * Shares text by opening an SMS app with a prefilled message. share joins title, text and link
 * into one string, calls onShareStart, and then launches an intent. On SDK levels above 18 that is
 * a text/plain ACTION_SEND aimed at the default SMS package; below that it is an ACTION_SENDTO on
 * a bare smsto: URI. The reported result only tells whether starting the activity threw, not
 * whether a message was sent.
 */
package com.taobao.idlefish.share.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;

/**
 * 系统消息
 *
 */
public class MessagePlugin implements ISharePlugin {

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
        return new SharePluginInfo(SharePlatform.SMS, "短信", R.drawable.share_comui_share_sms);
    }

    @Override
    public void share(final ShareInfo info, final Context context, final IShareCallback callback) {
        // A context, an info and at least one of text or link are required. A title alone is not
        // enough and leads to the empty failure branch.
        if (context != null && info != null && (!TextUtils.isEmpty(info.text) || !TextUtils.isEmpty(info.link))) {
            // Builds the message without changing the caller's info. For example, title "A" and
            // text "B" give "A#B#". A missing title or text is left out.
            String smsMsg = TextUtils.isEmpty(info.title) ? "" : info.title + "#";
            if (!TextUtils.isEmpty(info.text)) {
                smsMsg = smsMsg + info.text + "#";
            }

            // A link is appended after a space when the message is not empty. For example, "A#B#"
            // with link "L" gives "A#B# L".
            if (!TextUtils.isEmpty(info.link)) {
                if (TextUtils.isEmpty(smsMsg)) {
                    smsMsg = info.link;

                } else {
                    smsMsg = smsMsg.concat(" ").concat(info.link);
                }
            }

            if (callback != null) {
                // onShareStart fires only once the message has been built and before any intent is
                // launched.
                callback.onShareStart();
            }
            boolean flag;
            // 4.4以上系统使用默认短信应用发送
            if (Build.VERSION.SDK_INT > 18) {
                flag = sendViaDefaultSmsApp(context, smsMsg);
            } else {
                flag = sendViaSmsUri(context, smsMsg);
            }

            if (callback != null) {
                if (flag) {
                    callback.onShareSuccess();
                } else {
                    // The failure reason is an empty string on both failure paths, so callers get
                    // no message text.
                    callback.onShareFailure("");
                }
            }

        } else {
            if (callback != null) {
                callback.onShareFailure("");
            }
        }
    }

    /**
     * 使用uri方式跳转到第三方应用 允许用户选择
     */
    private boolean sendViaSmsUri(Context context, String smsMsg) {
        // smsto: with no number lets the user pick the recipient, and the text travels in the
        // sms_body extra. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", smsMsg);
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 4.4以上系统直接使用默认短信应用发送 只能是默认短信应用
     */
    @SuppressLint("NewApi")
    private boolean sendViaDefaultSmsApp(Context context, String smsMsg) {
        try {
            // This returns null when no default SMS app is set. The package is then left open, so
            // any app that takes text/plain may handle the intent.
            String smsApplication = android.provider.Telephony.Sms.getDefaultSmsPackage(context);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, smsMsg);

            if (smsApplication != null) {
                sendIntent.setPackage(smsApplication);
            }
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception, such as no activity able to handle the intent, is turned into false
            // rather than thrown.
            context.startActivity(sendIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
