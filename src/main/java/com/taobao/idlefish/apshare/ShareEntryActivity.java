package com.taobao.idlefish.apshare;

import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.share.ShareCallbackActivity;

/**
 * Alipay's share result page.
 */
public class ShareEntryActivity extends ShareCallbackActivity {
    /**
     * Set by the Alipay plugin before each share, read when its result comes back.
     */
    public static String bizId;
    public static String fishPoolId;
    public static String shareType;

    @Override
    protected SharePlatform platform() {
        return SharePlatform.Alipay;
    }

    @Override
    protected String[] sharedScene() {
        return new String[]{shareType, bizId, fishPoolId};
    }
}
