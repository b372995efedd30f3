/*
 * Reports share actions on the video cover share page, each as a button hit through the inherited
 * sendButtonHit with the caller's TaopaiParams.
 */
package com.taobao.taopai.business.ut;

import android.support.annotation.NonNull;

import com.taobao.taopai.business.common.model.TaopaiParams;

public class VideoPosterPageTracker extends ActivityTracker {

    public static final VideoPosterPageTracker TRACKER = new VideoPosterPageTracker();

    private static final String spmCnt = "a211fk.12544072";

    public VideoPosterPageTracker() {
        super("Page_VideoShare", spmCnt);
    }

    /**
     * The three share methods differ only in the event name they pass.
     */
    public void trackShareOperation(@NonNull TaopaiParams params) {
        sendButtonHit("ShareVideoCover_Operation", params);
    }

    public void trackShareTimeLine(@NonNull TaopaiParams params) {
        sendButtonHit("ShareVideoCover_TimeLine", params);
    }

    public void trackShareCancel(@NonNull TaopaiParams params) {
        sendButtonHit("ShareVideoCover_Cancel", params);
    }

}
