/*
 * Result of preparing share content: the platform and info, or an error.
 */
package com.taobao.idlefish.protocol.share;

public interface OnShareViewListener {
    void onLoadSuccess(SharePlatform platform, ShareInfo shareInfo);

    void onLoadFail(String error);
}
