package com.taobao.idlefish.live.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

/**
 * 直播页上的弹层页面。弹层页面本由Weex绘制，Weex在此不可得：用WebView打开页面地址（参数拼在地址上），
 * 页面经 window.fishLive 把选好的宝贝（addItems，JSON数组）交回直播页，或关闭弹层（close）
 */
public class LivePushActivity$WeexView extends FrameLayout {

    public interface LoadListener {
        void onLoaded(String url);

        void onFail(String url, String msg);
    }

    private final LivePushActivity activity;
    private WebView webView;

    public LivePushActivity$WeexView(LivePushActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void loadUrl(String url, LivePushActivity$RenderArgs renderArgs, final LoadListener listener) {
        if (webView == null) {
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new Bridge(), "fishLive");
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        final String target = withParams(url, renderArgs);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                if (listener != null) {
                    listener.onLoaded(loaded);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onFail(failingUrl, description);
                }
            }
        });
        webView.loadUrl(target);
    }

    private static String withParams(String url, LivePushActivity$RenderArgs renderArgs) {
        if (renderArgs == null || renderArgs.opts == null || renderArgs.opts.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : renderArgs.opts.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    /** 弹层正显示着 */
    public boolean userActive() {
        return getParent() != null;
    }

    /** 页面能后退时后退并返回true */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private class Bridge {

        @JavascriptInterface
        public void addItems(final String itemsJson) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(itemsJson)) {
                        List<String> items = JSON.parseArray(itemsJson, String.class);
                        activity.addItems(items);
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            post(new Runnable() {
                @Override
                public void run() {
                    activity.hideWeexPopup();
                }
            });
        }
    }
}
