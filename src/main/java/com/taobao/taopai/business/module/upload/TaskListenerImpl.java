package com.taobao.taopai.business.module.upload;

import com.taobao.taopai.business.share.model.ShareVideoInfo;

/**
 * A TaskListener that ignores every event; a listener overrides the ones it hears.
 */
public class TaskListenerImpl implements TaskListener {

    @Override
    public void onProgress(ShareVideoInfo video, int progress) {
    }

    @Override
    public void onError(ShareVideoInfo video, Throwable e) {
    }

    @Override
    public void onTaskCompleted(ShareVideoInfo video) {
    }

    @Override
    public void onTaskRemove(ShareVideoInfo video) {
    }

    @Override
    public void onTaskCountChanged(int count) {
    }
}
