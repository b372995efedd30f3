package com.taobao.taopai.business.ut;

/**
 * Page tracker of the video preview page.
 */
public class PreviewPageTracker extends ActivityTracker {
    public static final PreviewPageTracker TRACKER = new PreviewPageTracker();
    private static final String PAGE_NAME = "Page_VideoPreview";
    private static final String spmCnt = "a2116i.videopreview";

    PreviewPageTracker() {
        super(PAGE_NAME, spmCnt);
    }
}
