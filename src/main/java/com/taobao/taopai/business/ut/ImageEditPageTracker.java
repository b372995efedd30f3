package com.taobao.taopai.business.ut;

/**
 * Image edit page tracker. The page has no spm of its own, so hits carry none.
 */
public class ImageEditPageTracker extends ActivityTracker {

    private static final String PAGE_NAME = "Page_TaoAlbumEdit";
    public static final ImageEditPageTracker TRACKER = new ImageEditPageTracker();

    public ImageEditPageTracker() {
        super(PAGE_NAME, null);
    }

}
