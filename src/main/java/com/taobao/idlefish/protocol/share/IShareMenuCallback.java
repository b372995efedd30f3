/*
 * Callback for the share menu: a chosen platform, or a cancel.
 */
package com.taobao.idlefish.protocol.share;

public interface IShareMenuCallback {
    void onClickPlatform(SharePlatform platform);
    void onCancel();
}
