package com.taobao.idlefish.router.urlfirewall;

import android.view.View;
import android.widget.PopupWindow;

import com.taobao.idlefish.protocol.urljumpfirewall.SafePopupCallback;

/**
 * 提示框的取消按钮
 */
class UrlFirewall$6 implements View.OnClickListener {

    private final UrlFirewall firewall;
    private final SafePopupCallback callback;
    private final PopupWindow popupWindow;

    UrlFirewall$6(UrlFirewall firewall, SafePopupCallback callback, PopupWindow popupWindow) {
        this.firewall = firewall;
        this.callback = callback;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (callback != null) {
            callback.onCancel();
        }
    }
}
