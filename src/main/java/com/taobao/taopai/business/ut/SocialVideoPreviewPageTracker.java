/*
 * Binds the social video sample-mode preview page name and its spm code to an ActivityTracker,
 * used through the shared TRACKER instance.
 */
package com.taobao.taopai.business.ut;

public class SocialVideoPreviewPageTracker extends ActivityTracker {
    public static final SocialVideoPreviewPageTracker TRACKER = new SocialVideoPreviewPageTracker();
    private static final String PAGE_NAME = "Page_SocialVideoSampleModePreview";
    private static final String spmCnt = "a2116i.11910820";

    SocialVideoPreviewPageTracker() {
        super(PAGE_NAME, spmCnt);
    }
}
