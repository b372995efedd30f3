/*
 * Sends PopLayer trigger broadcasts, addressed by a page url or by a fragment name, with an
 * optional raw parameter string.
 */
package com.taobao.idlefish.protocol.webview;

import android.content.Context;

import com.taobao.idlefish.protocol.Protocol;

/**
 * 向PopLayer发送触发广播
 */
public interface PPoplayer extends Protocol {

    void sendBroadcastToFragmentPoplayerByUri(Context context, String fragmentName, String rawParam);

    void sendBroadcastToPoplayer(Context context, String rawUrl);

    void sendBroadcastToPoplayer(Context context, String rawUrl, String param);

    void sendBroadcastToPoplayerByUri(Context context, String rawUrl, String rawParam);
}
