package com.taobao.taopai.business.ut;

/**
 * Image preview page tracker. The page has no spm of its own, so hits carry none.
 */
public class ImagePreviewPageTracker extends ActivityTracker {

    private static final String PAGE_NAME = "Page_TaoAlbumPreview";
    public static final ImagePreviewPageTracker TRACKER = new ImagePreviewPageTracker();

    public ImagePreviewPageTracker() {
        super(PAGE_NAME, null);
    }

}
