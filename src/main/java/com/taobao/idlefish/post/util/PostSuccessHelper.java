package com.taobao.idlefish.post.util;

import java.util.Map;

/**
 * Keeps the publish tab's options last loaded; they are loaded again while there are none.
 */
public class PostSuccessHelper {

    private static final PostSuccessHelper INSTANCE = new PostSuccessHelper();

    private volatile Map<String, Object> mPublishButtons;

    public static PostSuccessHelper getInstance() {
        return INSTANCE;
    }

    public boolean shouldRefreshPublishButtons() {
        return mPublishButtons == null;
    }

    public void setPublishButtons(Map<String, Object> buttons) {
        mPublishButtons = buttons;
    }
}
