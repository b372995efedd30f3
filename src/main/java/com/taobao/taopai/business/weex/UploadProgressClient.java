package com.taobao.taopai.business.weex;

import com.taobao.taopai.business.bean.upload.TaskModel;

/**
 * Shows one upload task's progress.
 */
public interface UploadProgressClient {

    void progress(TaskModel taskModel);
}
