/*
 * Builds the Intent that opens a URL in an in-app web page and picks one of two activities from
 * the URL's query parameters. getWebViewIntent parses the URL and chooses WeexWebViewActivity when
 * _wx_tpl is non-empty (and wxTplEnabled is set) or when wh_weex equals "true". Otherwise it
 * chooses WebHybridActivity. Both paths first pass the URL through withSpmUrl. The URL and title
 * travel as the "url" and "TITLE_NAME" extras.
 */
package com.taobao.idlefish.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.webview.PWebViewIntent;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;

/**
 * WebView页面跳转
 */
@FishModule(protocol = "com.taobao.idlefish.protocol.webview.PWebViewIntent")
public class WebViewIntentImpl implements PWebViewIntent {
    public static final String URL = "url";
    public static final String TITLE_NAME = "TITLE_NAME";
    /**
     * Public mutable switch. When false, _wx_tpl alone no longer routes to the Weex activity, but
     * wh_weex=true still does.
     */
    public static boolean wxTplEnabled = true;
    private static String WX_TPL = "_wx_tpl";
    private static String WH_WX = "wh_weex";

    /**
     * 给网页的url加上spm码
     *
     * @param context Context
     * @param url     要跳转的url
     */
    private static String withSpmUrl(Context context, String url) {
        String resultURL = url;
        // Only text starting with "http" (so "https" too) is rewritten by getSpmUrl and resets the
        // next page's "spm-url" tracking property to empty. Other schemes are returned unchanged.
        if (resultURL.startsWith("http")) {
            resultURL = WebHybridActivity.getSpmUrl(context, resultURL);
            HashMap<String, String> utMaps = new HashMap<>();
            utMaps.put("spm-url", "");
            XModuleCenter.moduleForProtocol(PTBS.class).updateNextPageProperties(utMaps);
        }
        return resultURL;
    }

    /**
     * 创建WebHybridActivity跳转Intent
     *
     * @param context   Context
     * @param pageUrl   页面地址url
     * @param titleName title
     * @return 跳转Intent
     */
    public static Intent createWebHybridIntent(Context context, String pageUrl, String titleName) {
        Intent intent = new Intent(context, WebHybridActivity.class);
        intent.putExtra(URL, pageUrl);
        intent.putExtra(TITLE_NAME, titleName);
        return intent;
    }

    private static Intent createWeexWebViewIntent(Context context, String pageUrl, String titleName) {
        Intent intent = new Intent(context, WeexWebViewActivity.class);
        intent.putExtra(URL, pageUrl);
        intent.putExtra(TITLE_NAME, titleName);
        return intent;
    }

    @Override
    public Intent getWebViewIntent(Context context, String pageUrl, String titleName) {
        Uri uri = Uri.parse(pageUrl);
        // The wh_weex check is case-sensitive. "?wh_weex=true" routes to Weex even with
        // wxTplEnabled false, while "?wh_weex=TRUE" falls through to WebHybridActivity.
        if ((wxTplEnabled && !StringUtil.isEmptyOrNullStr(uri.getQueryParameter(WX_TPL))) || "true".equals(uri.getQueryParameter(WH_WX))) {
            return createWeexWebViewIntent(context, withSpmUrl(context, pageUrl), titleName);
        } else {
            return createWebHybridIntent(context, withSpmUrl(context, pageUrl), titleName);
        }
    }
}
