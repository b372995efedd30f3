package com.taobao.taopai.business.ut;

/**
 * Page tracker for the question picker page, with no extra events.
 */
public class QuestionPageTracker extends ActivityTracker {
    public static final QuestionPageTracker TRACKER = new QuestionPageTracker();

    private static final String PAGE_NAME = "Page_VideoQuestion";
    private static final String spmCnt = "a211fk.question";

    public QuestionPageTracker() {
        super(PAGE_NAME, spmCnt);
    }
}
