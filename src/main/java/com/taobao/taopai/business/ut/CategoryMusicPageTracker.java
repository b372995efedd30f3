/*
 * Tracks the music category page, using one shared instance built from its fixed page name and spm
 * value.
 */
package com.taobao.taopai.business.ut;

public class CategoryMusicPageTracker extends ActivityTracker{
    private static final String PAGE_NAME = "Page_VideoClassMusic";
    private static final String SPM_CNT = "a211fk.12543974";
    public static final CategoryMusicPageTracker TRACKER = new CategoryMusicPageTracker();

    public CategoryMusicPageTracker() {
        super(PAGE_NAME, SPM_CNT);
    }
}
