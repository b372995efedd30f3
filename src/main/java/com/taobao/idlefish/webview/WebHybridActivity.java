/*
 * Activity that shows an H5 URL in a WebView it builds itself, with JavaScript and DOM storage on,
 * plus a static helper that tags URLs with the current page's spm. onCreate sets a fixed title
 * when the intent supplies one; otherwise the title the page reports is used. With no URL extra,
 * the activity finishes at once. Back first walks the WebView history, and onDestroy releases the
 * WebView.
 */
package com.taobao.idlefish.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * H5 page: shows the url of the "url" extra in a WebView, titled by the "TITLE_NAME" extra (or the
 * page's own title), and goes back through the page's history before closing.
 */
public class WebHybridActivity extends Activity {

    /**
     * Set to null in onDestroy; back handling checks for that.
     */
    protected WebView mWebView;

    /**
     * Adds the current page's spm to an url that carries none.
     */
    public static String getSpmUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // A URL that already carries an spm value is returned unchanged, so the parameter is never
        // added twice.
        if (!TextUtils.isEmpty(uri.getQueryParameter(PTBS.SPM_KEY))) {
            return url;
        }
        String spm = XModuleCenter.moduleForProtocol(PTBS.class).getSpmUrl(context);
        if (TextUtils.isEmpty(spm)) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter(PTBS.SPM_KEY, spm).build().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(WebViewIntentImpl.TITLE_NAME);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // Captured once: when the intent gave a title, titles reported by the page never replace
        // it.
        final boolean fixedTitle = !TextUtils.isEmpty(title);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!fixedTitle && !TextUtils.isEmpty(pageTitle)) {
                    setTitle(pageTitle);
                }
            }
        });
        setContentView(mWebView);
        String url = getIntent().getStringExtra(WebViewIntentImpl.URL);
        // Without a URL there is nothing to show, so the activity closes at once; the WebView it
        // already built is still released in onDestroy.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroyed and set to null before super, so a later back press finds no WebView
            // instead of a destroyed one.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
