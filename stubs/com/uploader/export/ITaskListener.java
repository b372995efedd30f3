// Stand-in for the file uploader SDK (com.uploader), which can't be had; the upload server is
// not reached: the events of one upload.
package com.uploader.export;

public interface ITaskListener {

    void onSuccess(IUploaderTask task, ITaskResult result);

    void onFailure(IUploaderTask task, TaskError error);

    void onProgress(IUploaderTask task, int progress);

    void onStart(IUploaderTask task);

    void onCancel(IUploaderTask task);

    void onPause(IUploaderTask task);

    void onResume(IUploaderTask task);

    void onWait(IUploaderTask task);
}
