package com.taobao.taopai.business.ut;

import android.support.annotation.Nullable;

import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.ut.mini.UTHitBuilders;

/**
 * UT events of uploading and publishing: each upload's start, success and failure, and each
 * publish step (MaterialSave, Weitao, AddVideo, BindGoods).
 */
public class PublishModuleTracker extends ModuleTracker {

    public static final PublishModuleTracker TRACKER = new PublishModuleTracker();

    private void commit(String function, @Nullable ShareVideoInfo video, @Nullable String step,
                        @Nullable Throwable error, @Nullable String path) {
        UTHitBuilders.UTHitBuilder builder = createHit(function);
        if (video != null) {
            builder.setProperty("session", video.session);
            builder.setProperty("bizScene", video.bizScene);
            builder.setProperty("videoId", video.videoId);
            builder.setProperty("fileId", video.fileId);
        }
        if (step != null) {
            builder.setProperty("step", step);
        }
        if (error != null) {
            builder.setProperty("errorMessage", error.toString());
        }
        if (path != null) {
            builder.setProperty("path", path);
        }
        send(builder);
    }

    public void onVideoUploadBegin(ShareVideoInfo video) {
        commit("VideoUploadBegin", video, null, null, video.mLocalVideoPath);
    }

    public void onVideoUploadSuccess(ShareVideoInfo video) {
        commit("VideoUploadSuccess", video, null, null, video.mLocalVideoPath);
    }

    public void onVideoUploadFailed(ShareVideoInfo video, Throwable error) {
        commit("VideoUploadFailed", video, null, error, video.mLocalVideoPath);
    }

    public void onCoverUploadBegin(ShareVideoInfo video) {
        commit("CoverUploadBegin", video, null, null, video.mLocalVideoCoverPath);
    }

    public void onCoverUploadSuccess(ShareVideoInfo video) {
        commit("CoverUploadSuccess", video, null, null, video.mLocalVideoCoverPath);
    }

    public void onCoverUploadFailed(ShareVideoInfo video, Throwable error, String path) {
        commit("CoverUploadFailed", video, null, error, path);
    }

    public void onPublishBegin(ShareVideoInfo video, String step) {
        commit("PublishBegin", video, step, null, null);
    }

    public void onPublishSuccess(ShareVideoInfo video, String step) {
        commit("PublishSuccess", video, step, null, null);
    }

    public void onPublishFailed(ShareVideoInfo video, String step, Throwable error) {
        commit("PublishFailed", video, step, error, null);
    }

    public void trackStart(ShareVideoInfo video, String step) {
        onPublishBegin(video, step);
    }

    public void trackSuccess(ShareVideoInfo video, String step) {
        onPublishSuccess(video, step);
    }

    public void trackFailure(ShareVideoInfo video, String step, Throwable error) {
        onPublishFailed(video, step, error);
    }

    public void onUploadSuccess(String path) {
        commit("ImageUploadSuccess", null, null, null, path);
    }

    public void onUploadSucceeded(String path) {
        onUploadSuccess(path);
    }

    public void trackUploadSuccess(String path) {
        onUploadSuccess(path);
    }

    public void onUploadError(Throwable error, String path) {
        commit("ImageUploadFailed", null, null, error, path);
    }

    public void onUploadFailed(Throwable error, String path) {
        onUploadError(error, path);
    }

    public void trackUploadError(Throwable error, String path) {
        onUploadError(error, path);
    }
}
