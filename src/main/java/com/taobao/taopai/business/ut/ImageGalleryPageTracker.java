package com.taobao.taopai.business.ut;

/**
 * Gallery page tracker. The page has no spm of its own, so hits carry none.
 */
public class ImageGalleryPageTracker extends ActivityTracker {

    private static final String PAGE_NAME = "Page_TaoAlbum";
    public static final ImageGalleryPageTracker TRACKER = new ImageGalleryPageTracker();

    public ImageGalleryPageTracker() {
        super(PAGE_NAME, null);
    }

}
