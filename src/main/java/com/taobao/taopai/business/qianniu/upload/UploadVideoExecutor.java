/*
 * Uploads a local video through the uploader library and reports the outcome to an UploadCallback.
 * startUpload stores the params and callback, clears the previous media file id, builds a task
 * from the local path and biz code, and submits it with a Handler on the main looper, passing this
 * object as the listener. Cancel and failure both become onVideoError, progress is passed straight
 * through, and success reads the media cloud file id from the JSON biz result and reports it with
 * the file URL. Pause, resume, start and wait are ignored. onSuccess reads mUploadParams, so
 * startUpload must have run first.
 */
package com.taobao.taopai.business.qianniu.upload;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.taopai.business.module.upload.UploadObservables;
import com.taobao.taopai.business.module.upload.UploaderTask;
import com.taobao.taopai.business.module.upload.UploaderTaskException;
import com.taobao.taopai.logging.Log;
import com.uploader.export.ITaskListener;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;
import com.uploader.export.UploaderCreator;

import java.util.HashMap;
import java.util.concurrent.CancellationException;

public class UploadVideoExecutor implements ITaskListener {
    private static final String TAG="Upload";

    private String mVideoUrl;
    private String mMediaFileId;
    private String mSecondaryFileId;
    private UploadParams mUploadParams;
    private UploadObservables.UploadCallback mCallback;

    /**
     * Each call overwrites the params and callback, so callbacks from an earlier task that is
     * still running go to the newest callback.
     */
    public void startUpload(UploadParams upParams, UploadObservables.UploadCallback callback){
     mUploadParams = upParams;
     mCallback = callback;
     // Without this, an upload whose biz result lacks the id would report the previous upload's
     // id.
     mMediaFileId = null;

        UploaderTask project = UploaderTask.newBuilder()
                .setFilePath(mUploadParams.mLocalVideoPath)
                .setBizType(mUploadParams.mUploadVideoBizCode)
                .build();

            UploaderCreator.b().uploadAsync(project, this, new Handler(Looper.getMainLooper()));

    }

    @Override
    public void onCancel(IUploaderTask iUploaderTask) {
        Log.v(TAG, "onUploadCancelled:video "+ mCallback);
       // A cancel is reported as an error carrying CancellationException, so callers tell it apart
       // from failures by the exception type.
       if (mCallback != null)  mCallback.onVideoError(new CancellationException());
    }

    @Override
    public void onFailure(IUploaderTask iUploaderTask, TaskError taskError) {
        Log.v(TAG, "onUploadFailed:video "+ mCallback);
        // The library's TaskError is wrapped so the callback only sees exceptions.
        if (mCallback != null)  mCallback.onVideoError(new UploaderTaskException(taskError));
    }

    /**
     * Pause, resume, start and wait events produce no callback.
     */
    @Override
    public void onPause(IUploaderTask iUploaderTask) {

    }


    @Override
    public void onProgress(IUploaderTask iUploaderTask, int pro) {
        Log.v(TAG, "onUploading:video "+ mCallback +",pro="+pro);
        if (mCallback != null)  mCallback.onVideoProgress(pro);
    }

    @Override
    public void onResume(IUploaderTask iUploaderTask) {
    }

    @Override
    public void onStart(IUploaderTask iUploaderTask) {

    }

    @Override
    public void onSuccess(IUploaderTask iUploaderTask, ITaskResult iTaskResult) {
        Log.v(TAG, "onUploadComplete:video "+ mCallback);

        // The biz result is JSON parsed into a flat string map. If it parses to null, mMediaFileId
        // stays null, as startUpload clears it.
        HashMap<String, String> bizResult = JSONObject.parseObject(iTaskResult.getBizResult(), new TypeReference<HashMap<String, String>>() {});
        if (bizResult != null) {
            mMediaFileId = bizResult.get("mediaCloudFileId");
        }
        // The file URL is taken even when the biz result gave no id.
        mVideoUrl = iTaskResult.getFileUrl();
        if (mCallback!= null) {
            UploadResultModel model = new UploadResultModel(mMediaFileId, mVideoUrl);
            model.mItemId = mUploadParams.mItemId;
            model.mCoverUrl = mUploadParams.mCoverUrl;
            model.mTitle = mUploadParams.mTitle;
            if (mCallback != null) {
                // The callback gets only the id, which may be null, and the URL.
                mCallback.onVideoUploadCompleted(mMediaFileId, mVideoUrl);
            }
        }

    }

    @Override
    public void onWait(IUploaderTask iUploaderTask) {

    }
}
