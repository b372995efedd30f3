package com.taobao.taopai.business.util;

import com.taobao.taopai.business.R;

/**
 * The shared views of the media pages.
 */
public class TPViewProvider {

    /**
     * The progress overlay shown while a video is processed (share_mup_* views).
     */
    public ViewWrapper getMupViewWrapper() {
        return new ViewWrapper(R.layout.taopai_share_mup);
    }

    /**
     * The loading overlay of a page waiting for an answer.
     */
    public ViewWrapper getLoadingViewWrapper() {
        return new ViewWrapper(R.layout.taopai_dialog_share_loading);
    }
}
