package com.taobao.taopai.business.ut;

/**
 * Page tracker of the video editing page.
 */
public class VideoEditPageTracker extends ActivityTracker {
    public static final VideoEditPageTracker TRACKER = new VideoEditPageTracker();
    private static final String PAGE_NAME = "Page_VideoEdit";
    private static final String spmCnt = "a2116i.videoedit";

    VideoEditPageTracker() {
        super(PAGE_NAME, spmCnt);
    }
}
