/*
 * Binds the video management page name and its spm code to an ActivityTracker, used through the
 * shared TRACKER instance.
 */
package com.taobao.taopai.business.ut;

public class VideoManagerPageTracker extends ActivityTracker {
    public static final VideoManagerPageTracker TRACKER = new VideoManagerPageTracker();

    private static final String PAGE_NAME = "Page_VideoManage";
    private static final String spmCnt = "a211fk.10471491";

    public VideoManagerPageTracker() {
        super(PAGE_NAME, spmCnt);
    }
}
