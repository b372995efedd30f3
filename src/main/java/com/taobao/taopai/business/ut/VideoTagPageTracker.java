/*
 * Binds the tag selection page name and its spm code to an ActivityTracker, used through the
 * shared TRACKER instance.
 */
package com.taobao.taopai.business.ut;

public class VideoTagPageTracker extends ActivityTracker {

    private static final String PAGE_NAME = "Page_SelectTag";
    public static final VideoTagPageTracker TRACKER = new VideoTagPageTracker();
    private static final String spmCnt = "a211fk.13112623";

    public VideoTagPageTracker() {
        super(PAGE_NAME, spmCnt);
    }

}
