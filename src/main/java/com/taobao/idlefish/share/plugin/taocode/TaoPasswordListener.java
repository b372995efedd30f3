/*
 * Callbacks for password sharing: TaoPasswordExecutor calls onDidCopyed or onFailed, and the
 * implementation in TaoPasswordTips calls its own onSuccess after showing the popup.
 */
package com.taobao.idlefish.share.plugin.taocode;

import com.taobao.idlefish.protocol.api.ApiShareTaoCodePasswordResponse;

/**
 * 口令分享回调
 *
 */
public interface TaoPasswordListener {
    /**
     * 口令成功生成，即将用现有口令直接分享
     */
    public void onDidCopyed(ApiShareTaoCodePasswordResponse.ResultData data, TaoPasswordContent content);

    /****
     * 开始分享
     */
    public void onClicked(TaoPasswordShareType shareType);

    /**
     * 口令生成失败
     */
    public void onFailed(String msg);

    /**
     * 用户主动分享失败
     */
    public void onFailedClicked(String msg);

    public void onSuccess();

    public void onCancel();
}
