/*
 * Picks the channel id for the music category request: the value from the launch params, or 1 when
 * that is absent.
 */
package com.taobao.taopai.business.music2;

import com.taobao.taopai.business.common.model.TaopaiParams;

public class ChannelCodeUtil {
    public static int getMusicSelectChannelId(TaopaiParams params) {
        // Integer.MAX_VALUE is treated as "not set", just like a null params object.
        if (params != null && params.musicSelectPageChannelId !=Integer.MAX_VALUE) {
            return params.musicSelectPageChannelId;
        }
        return 1;
    }
}
