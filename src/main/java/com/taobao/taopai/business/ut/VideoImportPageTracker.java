package com.taobao.taopai.business.ut;

/**
 * UT events of the video picker page.
 */
public class VideoImportPageTracker extends ActivityTracker {
    private static final String PAGE_NAME = "Page_VideoImport";
    /**
     * The page has no spm of its own here; the value is left out of its hits.
     */
    private static final String SPM_CNT = null;

    public static final VideoImportPageTracker TRACKER = new VideoImportPageTracker();

    public VideoImportPageTracker() {
        super(PAGE_NAME, SPM_CNT);
    }
}
