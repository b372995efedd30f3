/*
 * Weex module that lets page scripts talk to the hosting share activity. back and finished run off
 * the UI thread and forward to the activity's jsCallback when one is set. openUrl runs on the UI
 * thread and opens the page through NavSupport. The instance context is cast to ShareBaseActivity,
 * so back and finished need that activity as host.
 */
package com.taobao.taopai.business.weex;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.taopai.business.ShareBaseActivity;
import com.taobao.taopai.embed.NavSupport;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class TaopaiWeexModule extends WXModule {
    public static final String K_PAGE_TYPE = "pageType";
    public static final String V_QNA_TYPE = "qnaType";
    public static final String V_GOHI_LINK_ITEM = "GHLinkItem";

    @JSMethod(uiThread = false)
    public void back(String data) {
        ShareBaseActivity context = ((ShareBaseActivity) mWXSDKInstance.getContext());
        if (context.jsCallback != null) {
            context.jsCallback.jsBack();
        }
    }

    @JSMethod(uiThread = false)
    public void finished(Map<String, String> result) {
        // Null or empty result maps are dropped, so jsFinished only ever receives a non-empty map.
        if (result == null || result.size() == 0) {
            return;
        }
        ShareBaseActivity context = ((ShareBaseActivity) mWXSDKInstance.getContext());
        if (context.jsCallback != null) {
            context.jsCallback.jsFinished(result);
        }
    }

    @JSMethod(uiThread = true)
    public void openUrl(String url) {
        // Empty or null URLs are ignored, as is a missing instance context.
        if (!TextUtils.isEmpty(url)) {
            Context context = mWXSDKInstance.getContext();
            if (context != null) {
                NavSupport.openPage(context, url);
            }
        }

    }
}
