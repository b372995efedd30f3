/*
 * Wraps a local picture path in an uploader SDK task and hands it to the shared
 * UploaderImageManager for an asynchronous upload, turning the SDK callbacks into calls on the
 * caller's CallBackListener. On success the listener gets a PictureInfo holding the local path and
 * the returned file URL. Failure and cancel both go to onFailure, and progress is scaled from a
 * percentage to a fraction.
 */
package com.taobao.idlefish.uploader;

import com.uploader.export.ITaskListener;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a picture through the uploader SDK as the app's image business.
 */
public class UploadServiceImpl implements IUploadService {
    private static final String BIZ_TYPE = "fleamarket";

    @Override
    public void uploadPicture(final CallBackListener listener, final String path, boolean compress) {
        IUploaderTask task = new IUploaderTask() {
            @Override
            public String getBizType() {
                return BIZ_TYPE;
            }

            @Override
            public String getFilePath() {
                return path;
            }

            @Override
            public String getFileType() {
                int dot = path.lastIndexOf('.');
                // The extension counts only when its dot comes after the last slash, so a dot in a
                // directory name is ignored: "/sd/p.png" gives ".png", but "/a.b/img" gives
                // ".jpg", and so does a path with no dot at all.
                return dot > path.lastIndexOf('/') ? path.substring(dot) : ".jpg";
            }

            @Override
            public Map<String, String> getMetaInfo() {
                return new HashMap<>();
            }
        };
        UploaderImageManager.getInstance().uploadAsync(task, new ITaskListener() {
            @Override
            public void onSuccess(IUploaderTask t, ITaskResult result) {
                PictureInfo info = new PictureInfo();
                info.localPath = path;
                info.url = result.getFileUrl();
                // The single picture is reported both as the main result and as a one-item list.
                listener.onComplete(info, Collections.singletonList(info));
            }

            @Override
            public void onFailure(IUploaderTask t, TaskError error) {
                listener.onFailure(error.code, error.info);
            }

            @Override
            public void onProgress(IUploaderTask t, int progress) {
                // The SDK reports progress as a percentage, so 50 reaches the listener as 0.5.
                listener.onProgress(progress / 100.0);
            }

            @Override
            public void onStart(IUploaderTask t) {
            }

            @Override
            public void onCancel(IUploaderTask t) {
                // A cancel is reported as a failure with code "CANCELED", so callers handle it the
                // same way as errors.
                listener.onFailure("CANCELED", "upload canceled");
            }

            @Override
            public void onPause(IUploaderTask t) {
            }

            @Override
            public void onResume(IUploaderTask t) {
            }

            @Override
            public void onWait(IUploaderTask t) {
            }
        }, null);
    }
}
