package com.taobao.taopai.business.ut;

/**
 * Page tracker of the page that previews the recorded clips.
 */
public class LiveVideoPreviewPageTracker extends ActivityTracker {
    public static final LiveVideoPreviewPageTracker TRACKER = new LiveVideoPreviewPageTracker();
    private static final String PAGE_NAME = "Page_LiveVideoPreview";
    private static final String spmCnt = "a2116i.livevideopreview";

    LiveVideoPreviewPageTracker() {
        super(PAGE_NAME, spmCnt);
    }
}
