/*
 * Uploads a local video through an UploadVideoExecutor, then links the returned file id either to
 * a goods item or to a new video entry, and reports progress and outcome. QNUploadManager builds
 * UploadParams from the video and the optional goods item and hands them to the executor with a
 * fresh UploadCallbackQianiuImpl. The callback forwards progress to the shared TaskManager,
 * records the file id and URL on the ShareVideoInfo, and picks the follow-up request by whether an
 * item id is present. The QNBindVideoListener hears completion only after that request succeeds,
 * and hears errors from either stage.
 */
package com.taobao.taopai.business.module.upload;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.taopai.business.project.VideoTagInfo;
import com.taobao.taopai.business.qianniu.bind.QNBindVideoListener;
import com.taobao.taopai.business.qianniu.request.AddVideoParams;
import com.taobao.taopai.business.qianniu.request.AddVideoResultModel;
import com.taobao.taopai.business.qianniu.request.BindGoodsVideoResultModel;
import com.taobao.taopai.business.qianniu.upload.UploadParams;
import com.taobao.taopai.business.qianniu.upload.UploadVideoExecutor;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.ut.PublishModuleTracker;
import com.taobao.taopai.business.util.DateUtil;
import com.taobao.taopai.embed.UserSessionSupport;
import com.taobao.taopai.logging.Log;

import java.util.List;

public class QNUploadManager {

    private final TaskManager taskManager;
    private UploadVideoExecutor uploadExecutor;
    private UploadParams uploadParams;
    private QNBindVideoListener bindVideoListener;

    public QNUploadManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    /**
     * Each call replaces the stored params and listener, so only the latest upload's state is kept
     * here, though earlier callbacks keep their own copies.
     */
    public void startUpload(GoodsListItemModel item, ShareVideoInfo video, List<VideoTagInfo> tagInfos, QNBindVideoListener callback) {
        bindVideoListener = callback;
        uploadParams = new UploadParams();
        uploadParams.mUploadVideoBizCode = video.mUploadVideoBizCode;
        uploadParams.mBizType = video.mBizType;
        uploadParams.mLocalVideoPath = video.mLocalVideoPath;
        // With no item, the item id, cover and title stay as a new UploadParams holds them, which
        // steers bindRelation to the add-video branch when the id is empty.
        if (item != null) {
            uploadParams.mItemId = item.itemId;
            uploadParams.mCoverUrl = item.picUrl;
            uploadParams.mTitle = item.title;
        }
        // The executor is created once and reused by later uploads from this manager.
        if (uploadExecutor == null) {
            uploadExecutor = new UploadVideoExecutor();
        }
        uploadExecutor.startUpload(uploadParams, new UploadCallbackQianiuImpl(taskManager, video, uploadParams, tagInfos, callback));
    }

    /**
     * Receives executor events for one upload; its fields are fixed per upload, except
     * videoProgress, which tracks the latest video percentage.
     */
    public static class UploadCallbackQianiuImpl implements UploadObservables.UploadCallback {
        private static final String TAG = "fxj";
        private final TaskManager taskManager;
        ShareVideoInfo video;
        UploadParams uploadParams;
        int videoProgress;
        QNBindVideoListener bindVideoListener;
        private final List<VideoTagInfo> tagInfos;

        public UploadCallbackQianiuImpl(@NonNull TaskManager taskManager, @NonNull ShareVideoInfo video, UploadParams uploadParams, List<VideoTagInfo> tagInfos, QNBindVideoListener bindVideoListener) {
            this.taskManager = taskManager;
            this.video = video;
            this.uploadParams = uploadParams;
            this.bindVideoListener = bindVideoListener;
            this.tagInfos = tagInfos;
        }

        @Override
        public void onCoverStart() {
        }

        @Override
        public void onCoverError(Throwable throwable) {

        }

        @Override
        public void onVideoStart() {

        }

        @Override
        public void onProgress(int progress) {
            // Called both by the executor and by updateProgress, so the value here may already be
            // scaled down.
            Log.d(TAG, "QNUploadManager onProgress() called with: progress = [" + progress + "]");
            taskManager.updateProgress(video, progress);
        }

        @Override
        public void onCoverUploadCompleted(String coverUrl) {
        }

        @Override
        public void onVideoUploadCompleted(String fileId, String fileUrl) {
            Log.d(TAG, "QNUploadManager onVideoUploadCompleted: ");
            // Completion is reported as 99 rather than 100, leaving the final state to the
            // listener once binding finishes.
            videoProgress = 100;
            updateProgress();
            // Stores the upload result on the shared ShareVideoInfo before binding, so listener
            // callbacks see the file id and URL.
            video.fileId = fileId;
            video.fileUrl = fileUrl;
            bindRelation(fileId, tagInfos);
        }

        // Reports the video upload progress scaled to at most 99 percent.
        private void updateProgress() {
            // For example, a video progress of 50 becomes 49, and 100 becomes 99, because the int
            // cast truncates.
            onProgress((int) (videoProgress * 0.99));
        }

        @Override
        public void onSuccess() {
            Log.d(TAG, " QNUploadManager onSuccess() called with: ");

        }

        @Override
        public void onError() {
            // A general upload failure reaches the listener with no file id and no throwable.
            Log.d(TAG, "QNUploadManager onError() called with: ");
            if (bindVideoListener != null) {
                bindVideoListener.onError(video, null, null);
            }
        }

        @Override
        public void onVideoProgress(int progress) {
            this.videoProgress = progress;
            updateProgress();
        }

        @Override
        public void onCoverProgress(int progress) {

        }

        @Override
        public void onVideoError(Throwable e) {
            // The throwable is only logged; the listener receives nulls, as in onError.
            Log.d(TAG, "QNUploadManager onVideoError()", e);
            if (bindVideoListener != null) {
                bindVideoListener.onError(video, null, null);
            }
        }

        private void bindRelation(final String fileId, final List<VideoTagInfo> tagInfos) {
            // An upload that finished without a file id cannot be linked, so it is reported as an
            // error instead.
            if (uploadParams == null || TextUtils.isEmpty(fileId)) {
                Log.w(TAG, "bindRelation: fileId null");
                onError();
                return;
            }
            DataService dataService = DataService.getInstance(null);

            // Without an item id, the video is registered on its own with a fixed description,
            // group 0 and the current timestamp as its title; otherwise it is bound to the item.
            if (TextUtils.isEmpty(uploadParams.mItemId)) {
                PublishModuleTracker.TRACKER.trackStart(video, "AddVideo");
                final AddVideoParams params = new AddVideoParams();
                params.fileId = fileId;
                params.description = "千牛-淘拍";
                params.groupId = 0;
                params.title = DateUtil.currentTimestamp();
                // Success and failure arrive asynchronously, and each handler closes the tracker
                // span opened by trackStart above.
                dataService.addVideo(params).subscribe(
                        model -> onAddVideoSuccess(fileId, model),
                        throwable -> onAddVideoError(params, throwable)
                );
            } else {
                bindGoods(fileId, tagInfos);
            }
        }

        /**
         * Sends the file id, the upload params (item id, cover, title) and tag info with the
         * session user id; the outcome is handled by onBindSuccess or onBindError.
         */
        private void bindGoods(final String fileId, final List<VideoTagInfo> tagInfos) {
            PublishModuleTracker.TRACKER.trackStart(video, "BindGoods");
            Log.i(TAG, "bindGoods: begin");
            DataService dataService = DataService.getInstance(null);
            final String userId = UserSessionSupport.getUserId();
            dataService.bindGoodsVideo(fileId, uploadParams, tagInfos, userId).subscribe(
                    model -> onBindSuccess(fileId, model),
                    throwable -> onBindError(fileId, throwable)
            );
        }

        /**
         * Unlike the upload-stage errors, this passes the file id and cause, since the upload
         * itself succeeded.
         */
        final void onAddVideoError(AddVideoParams params, Throwable throwable) throws Exception {
            if (bindVideoListener != null) {
                bindVideoListener.onError(video, params.fileId, throwable);
            }
            PublishModuleTracker.TRACKER.trackFailure(video, "AddVideo", throwable);
        }

        /**
         * The listener is told the upload is complete only here or in onBindSuccess, after the
         * follow-up request succeeds.
         */
        final void onAddVideoSuccess(String fileId, AddVideoResultModel model) throws Exception {
            if (bindVideoListener != null) {
                bindVideoListener.onCompleted(video, fileId);
            }
            PublishModuleTracker.TRACKER.trackSuccess(video, "AddVideo");
        }

        final void onBindSuccess(String fileId, BindGoodsVideoResultModel model) throws Exception {
            Log.i(TAG, "QNUploadManager onBindSuccess: ");
            if (bindVideoListener != null) {
                bindVideoListener.onCompleted(video, fileId);
            }
            PublishModuleTracker.TRACKER.trackSuccess(video, "BindGoods");
        }

        /**
         * Reports the bind failure with the uploaded file id, so the caller knows the file exists
         * even though binding failed.
         */
        final void onBindError(String fileId, Throwable throwable) throws Exception {
            Log.i(TAG, "QNUploadManager onBindError: ");
            if (bindVideoListener != null) {
                bindVideoListener.onError(video, fileId, throwable);
            }
            PublishModuleTracker.TRACKER.trackFailure(video, "BindGoods", throwable);
        }

    }
}
