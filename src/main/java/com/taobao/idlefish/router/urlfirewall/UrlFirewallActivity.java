/*
 * Shows the URL firewall's warning popup for the link passed in the "url" extra and acts on the
 * answer. The PUrlFirewall module shows the popup once the window is attached, with this activity
 * as its callback. Confirming opens the given url in the system browser, and cancelling only
 * closes. Every path ends in finish().
 */
package com.taobao.idlefish.router.urlfirewall;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.urljumpfirewall.PUrlFirewall;
import com.taobao.idlefish.protocol.urljumpfirewall.SafePopupCallback;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 打开不安全地址前的提示页：确认后用系统浏览器打开，取消则关闭
 */
public class UrlFirewallActivity extends Activity implements SafePopupCallback {

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(mUrl)) {
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips the popup when onCreate already called finish() for an empty url.
        if (!isFinishing()) {
            XModuleCenter.moduleForProtocol(PUrlFirewall.class).showSafeWarningPopup(this, mUrl, this);
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onConfirm(String url) {
        XModuleCenter.moduleForProtocol(PUrlFirewall.class).openUrlWithSystemBrowser(this, url);
        finish();
    }
}
