package com.taobao.idlefish.router.urlfirewall;

import android.view.View;
import android.widget.PopupWindow;

import com.taobao.idlefish.protocol.urljumpfirewall.SafePopupCallback;

/**
 * 提示框的继续访问按钮
 */
class UrlFirewall$7 implements View.OnClickListener {

    private final UrlFirewall firewall;
    private final SafePopupCallback callback;
    private final PopupWindow popupWindow;
    private final String url;

    UrlFirewall$7(UrlFirewall firewall, SafePopupCallback callback, PopupWindow popupWindow, String url) {
        this.firewall = firewall;
        this.callback = callback;
        this.popupWindow = popupWindow;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (callback != null) {
            callback.onConfirm(url);
        }
    }
}
