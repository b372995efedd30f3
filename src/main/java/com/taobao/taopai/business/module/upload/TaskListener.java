package com.taobao.taopai.business.module.upload;

import com.taobao.taopai.business.share.model.ShareVideoInfo;

/**
 * Hears the upload task list: progress, failures, tasks finished or removed, and the count.
 */
public interface TaskListener {

    void onProgress(ShareVideoInfo video, int progress);

    void onError(ShareVideoInfo video, Throwable e);

    void onTaskCompleted(ShareVideoInfo video);

    void onTaskRemove(ShareVideoInfo video);

    void onTaskCountChanged(int count);
}
