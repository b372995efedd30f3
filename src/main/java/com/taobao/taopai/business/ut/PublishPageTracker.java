package com.taobao.taopai.business.ut;

/**
 * Page tracker for the publish page, with no extra events.
 */
public class PublishPageTracker extends ActivityTracker {
    public static final PublishPageTracker TRACKER = new PublishPageTracker();

    private static final String PAGE_NAME = "Page_VideoPublish";
    private static final String spmCnt = "a211fk.publish";

    public PublishPageTracker() {
        super(PAGE_NAME, spmCnt);
    }
}
