/*
 * Returns an Intent for opening pageUrl with titleName as its title; the caller starts it.
 */
package com.taobao.idlefish.protocol.webview;

import android.content.Context;
import android.content.Intent;

import com.taobao.idlefish.protocol.Protocol;

/**
 * 打开网页的Intent
 */
public interface PWebViewIntent extends Protocol {
    Intent getWebViewIntent(Context context, String pageUrl, String titleName);
}
