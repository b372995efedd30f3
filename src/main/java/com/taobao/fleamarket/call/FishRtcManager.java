package com.taobao.fleamarket.call;

import android.util.Log;

import com.taobao.idlefish.multimedia.call.service.RichRtcInfo;

/**
 * Stand-in for the call engine (audio and video streaming, a device service that can't be had
 * here): it logs the call operations it is handed and starts no call.
 */
public class FishRtcManager {
    private static final FishRtcManager INSTANCE = new FishRtcManager();

    public static FishRtcManager getInstance() {
        return INSTANCE;
    }

    public void handleRtcInfo(RichRtcInfo info) {
        Log.i("FishRtc", "call operation " + (info.contentRtc == null ? -1 : info.contentRtc.type)
                + " from " + info.senderId + " in session " + info.sessionId);
    }
}
