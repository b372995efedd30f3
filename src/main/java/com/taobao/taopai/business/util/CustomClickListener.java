/*
 * Throttles clicks: onValidClick runs only when more than clickInterval milliseconds (default
 * 1000) have passed since the last accepted click, and onIgnoredClick runs otherwise.
 */
package com.taobao.taopai.business.util;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {
    private long clickInterval = 1000;
    private long lastClickTime;

    public CustomClickListener() {
    }

    public CustomClickListener(long clickInterval) {
        this.clickInterval = clickInterval;
    }

    @Override
    public void onClick(View v) {
        final long now = System.currentTimeMillis();
        if (now - lastClickTime > clickInterval) {
            onValidClick();
            // Only accepted clicks move the window, so rapid ignored clicks never extend it.
            lastClickTime = now;
        } else {
            onIgnoredClick();
        }
    }

    protected abstract void onValidClick();

    protected abstract void onIgnoredClick();

}
