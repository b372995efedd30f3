package com.taobao.idlefish.ddshare;

import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.share.ShareCallbackActivity;

/**
 * DingTalk's share result page.
 */
public class DDShareActivity extends ShareCallbackActivity {
    /**
     * Set by the DingTalk plugin before each share, read when its result comes back.
     */
    public static String bizId;
    public static String fishPoolId;
    public static String shareType;

    @Override
    protected SharePlatform platform() {
        return SharePlatform.DingTalk;
    }

    @Override
    protected String[] sharedScene() {
        return new String[]{shareType, bizId, fishPoolId};
    }
}
