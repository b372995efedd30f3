package com.taobao.taopai.business.ut;

/**
 * UT events of the music picker page.
 */
public class MusicPageTracker extends ActivityTracker {
    private static final String PAGE_NAME = "Page_VideoMusic";
    /**
     * The page has no spm of its own here; the value is left out of its hits.
     */
    private static final String SPM_CNT = null;

    public static final MusicPageTracker TRACKER = new MusicPageTracker();

    public MusicPageTracker() {
        super(PAGE_NAME, SPM_CNT);
    }
}
