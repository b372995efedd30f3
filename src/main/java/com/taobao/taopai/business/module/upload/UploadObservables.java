/*
 * Uploads a local video and, when its uploadCover flag is set, its cover image through
 * DataService. Once both uploads succeed, it runs one of three server steps: publish, save as
 * material or save video. Each upload writes its result (file id, file URL, cover URL) into the
 * same ShareVideoInfo, which the final step reads and returns, so that object is shared mutable
 * state for the whole chain. Progress from both uploads flows through PublishSubjects into
 * UploadCallbackImpl, which merges it into one value for TaskManager. Begin, success and failure
 * events go to the static PublishModuleTracker and, when one is given, to a PublishTracker.
 */
package com.taobao.taopai.business.module.upload;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.Response;
import com.taobao.taopai.business.request.share.GoHiPublishData;
import com.taobao.taopai.business.request.share.MaterialSaveResult;
import com.taobao.taopai.business.request.share.VideoSaveResult;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.ut.PublishModuleTracker;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.tracking.PublishTracker;
import com.uploader.export.ITaskResult;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class UploadObservables {

    private static final String TAG = "TaoPai_mj";

    /**
     * 上传视频和封面, 完成后调用发布接口.
     *
     * @param videoInfo 待发布的视频信息
     * @return single
     */
    public static Single<ShareVideoInfo> publish(TaskManager taskManager,
                                                 final ShareVideoInfo videoInfo) {
        // A null tracker is allowed here because UploadCallbackImpl checks mTracker for null
        // before each use.
        return publishWithTracker(taskManager, videoInfo, null);
    }

    /**
     * As publish, with the tracker told of each upload.
     */
    public static Single<ShareVideoInfo> publishWithTracker(TaskManager taskManager,
                                                            final ShareVideoInfo videoInfo, PublishTracker tracker) {

        DataService dataService = DataService.getInstance(null);
        // One callback serves both uploads, so its video and cover progress fields can be merged
        // into a single figure.
        UploadCallbackImpl callback = new UploadCallbackImpl(taskManager, videoInfo, tracker);

        // The start callbacks and the progress subject subscriptions run here, when the Singles
        // are built, not when they are subscribed.
        Single<ShareVideoInfo> videoObservable = uploadVideo(videoInfo, callback);
        Single<ShareVideoInfo> coverObservable = uploadCover(videoInfo, callback);

        // zip subscribes to both uploads and calls the lambda only when both succeed. If either
        // fails, the zip fails and the publish request is never built. Both video and cover are
        // the videoInfo instance itself, because each upload maps its result onto videoInfo and
        // returns it.
        return Single.zip(videoObservable, coverObservable, (video, cover) -> {
                    return requestPublish(dataService, videoInfo, video, cover);
                })
                .flatMap(single -> single) // unwrap single
                .map(result -> applyPublishData(videoInfo, result));

    }

    /**
     * Builds the request from videoInfo, which after the zip already holds fileId, fileUrl and
     * coverUrl from both uploads.
     */
    static final Single<Response<GoHiPublishData>> requestPublish(DataService dataService, final ShareVideoInfo videoInfo,
                                       ShareVideoInfo video, ShareVideoInfo cover) throws Exception {
        final Single<Response<GoHiPublishData>> req = dataService.publish(videoInfo);
        return req;
    }

    /**
     * Response is used raw here, so data is cast to GoHiPublishData. Data of another type throws
     * ClassCastException, which map turns into an error of the returned Single.
     */
    static final ShareVideoInfo applyPublishData(ShareVideoInfo videoInfo, Response response) throws Exception {
        videoInfo.videoId = ((GoHiPublishData)response.data).videoId;
        videoInfo.shareUrl = ((GoHiPublishData)response.data).shareUrl; // 同步设置
        return videoInfo;
    }

    /**
     * Receives upload lifecycle events. The progress methods get the values pushed into each
     * upload's progress subject, and the completed methods carry the remote id and URLs.
     */
    public static interface UploadCallback {

        void onSuccess();

        void onError();

        void onProgress(int progress);

        void onVideoStart();

        void onVideoError(final Throwable e);

        void onVideoProgress(int progress);

        void onVideoUploadCompleted(String fileId, String fileUrl);

        void onCoverStart();

        void onCoverError(final Throwable e);

        void onCoverProgress(int progress);

        void onCoverUploadCompleted(String coverUrl);
    }

    /**
     * Merges video and cover progress into one value for TaskManager and forwards start, success
     * and failure of each upload to the optional PublishTracker. Both progress fields start at 0,
     * so a cover that has not reported yet counts as 0.
     */
    public static class UploadCallbackImpl implements UploadCallback{
        private final TaskManager taskManager;

        /**
         * The same ShareVideoInfo the upload Singles fill in. Its uploadCover flag picks the
         * progress weighting, and its local paths are what the tracker reports.
         */
        ShareVideoInfo video;

        int coverProgress;

        int videoProgress;

        private PublishTracker mTracker;

        public UploadCallbackImpl(@NonNull final TaskManager taskManager, @NonNull final ShareVideoInfo videoInfo, PublishTracker tracker) {
            this.taskManager = taskManager;
            this.video = videoInfo;
            this.mTracker = tracker;
        }
        @Override
        public void onSuccess() {
            Log.d(TAG, "上传全都 ok!");
        }

        @Override
        public void onError() {
            Log.e(TAG, "上传失败 ok!");
        }

        @Override
        public void onProgress(int progress) {
            // Every merged value ends up here, including -1 and -2, which updateProgress passes
            // through unchanged.
            taskManager.updateProgress(video, progress);
        }

        @Override
        public void onVideoStart() {
            if (mTracker != null) {
                mTracker.uploadVideoBegin(video.mLocalVideoPath);
            }
        }

        @Override
        public void onVideoError(final Throwable e) {
            Log.e(TAG, "视频上传失败", e);
            if (mTracker != null) {
                mTracker.uploadVideoFailed(e);

            }
        }

        @Override
        public void onVideoProgress(int progress) {
            Log.d(TAG, "视频上传进度 progress = [" + progress + "]");
            videoProgress = progress;
            updateProgress();
        }

        @Override
        public void onVideoUploadCompleted(String fileId, String fileUrl) {
            Log.d(TAG, "视频上传完成 onVideoUploadCompleted: ");

            // Forcing 100 makes the merged value independent of whether the last progress event
            // reached 100. With the cover still at 0, this reports 69.
            videoProgress = 100;
            updateProgress();

            if (mTracker != null) {
                mTracker.uploadVideoSuccess(video.mLocalVideoPath, fileUrl, fileId);
            }
        }

        @Override
        public void onCoverStart() {
            if (mTracker != null) {
                mTracker.uploadImageBegin(video.mLocalVideoCoverPath);
            }
        }

        @Override
        public void onCoverError(final Throwable e) {
            Log.e(TAG, "封面上传失败 onCoverError() called", e);
            if (mTracker != null) {
                mTracker.uploadImageFailed(e);
            }
        }

        @Override
        public void onCoverProgress(int progress) {
            Log.d(TAG, "封面上传进度 progress = [" + progress + "]");
            coverProgress = progress;
            updateProgress();
        }

        @Override
        public void onCoverUploadCompleted(String coverUrl) {
            Log.d(TAG, "封面上传成功 onCoverUploadCompleted: ");

            // With the video still at 0, this reports 30.
            coverProgress = 100;
            updateProgress();
            if (mTracker != null) {
                mTracker.uploadImageSuccess(video.mLocalVideoCoverPath, coverUrl);
            }
        }

        // 视频进度为 -1 或 -2 时直接上报, 否则按视频与封面进度加权合成
        private void updateProgress() {
            // Locks on this so that computing and reporting a merged value for a video event does
            // not interleave with doing the same for a cover event on another thread.
            synchronized (this) {
                int progress;
                if (videoProgress == -1 || videoProgress == -2) {
                    progress = videoProgress;
                } else {
                    // Weights add up to 0.99 and the cast truncates. Video 50 with cover 0 gives
                    // 34 (from 34.5), and both at 100 give 99, so the combined value never reaches
                    // 100 on this path. When the cover upload is skipped, the video alone is scaled
                    // by 0.99, so it also ends at 99.
                    progress = video.uploadCover
                            ? (int) ((double)videoProgress * 0.69 + coverProgress * 0.3)
                            : (int) (videoProgress * 0.99);

                    Log.n(TAG, "updateProgress: %d-%d-%d", videoProgress, coverProgress, progress);
                }

                // TaskManager gets one combined figure for each video or cover event, never the
                // raw per-upload values.
                onProgress(progress);
            }
        }

    }

    /**
     * 上传视频和封面, 完成后保存为素材.
     */
    public static Single<ShareVideoInfo> publishMaterial(TaskManager taskManager,
                                                         final ShareVideoInfo videoInfo, PublishTracker tracker) {

        DataService dataService = DataService.getInstance(null);
        UploadCallbackImpl callback = new UploadCallbackImpl(taskManager, videoInfo, tracker);

        Single<ShareVideoInfo> videoObservable = uploadVideo(videoInfo, callback);
        Single<ShareVideoInfo> coverObservable = uploadCover(videoInfo, callback);

        // Same zip and flatten as publishWithTracker. Here the final step saves a material record,
        // and the result carries the videoId set by applyMaterialResult.
        return Single.zip(videoObservable, coverObservable, (video, cover) -> {
            return saveMaterialWithTracking(dataService, videoInfo, tracker, video, cover);
        })
                .flatMap(single -> single); // unwrap single


    }

    /**
     * 上传视频和封面, 完成后保存视频.
     */
    public static Single<ShareVideoInfo> publishVideo(TaskManager taskManager,
                                                      final ShareVideoInfo videoInfo, PublishTracker tracker) {

        DataService dataService = DataService.getInstance(null);
        UploadCallbackImpl callback = new UploadCallbackImpl(taskManager, videoInfo, tracker);

        Single<ShareVideoInfo> videoObservable = uploadVideo(videoInfo, callback);
        Single<ShareVideoInfo> coverObservable = uploadCover(videoInfo, callback);

        // The save request is subscribed only after both uploads succeed, so its begin event is
        // tracked after all upload events.
        return Single.zip(videoObservable, coverObservable, (video, cover) -> {
            return saveVideoWithTracking(dataService, videoInfo, tracker, video, cover);
        })
                .flatMap(single -> single); // unwrap single
    }

    static final Single<ShareVideoInfo> saveVideoWithTracking(DataService dataService,
                                              final ShareVideoInfo videoInfo, final PublishTracker tracker,
                                              ShareVideoInfo video, ShareVideoInfo cover) throws Exception {
        // videoInfo already holds the upload results, because both zip inputs are that same
        // instance.
        final Single<VideoSaveResult> req = dataService.saveVideo(videoInfo);

        // doOnError comes after map, so a failure in applyVideoSaveResult is tracked as a failed
        // Weitao publish. doOnSuccess comes last, so an exception from onWeitaoSuccess reaches the
        // subscriber without passing through onWeitaoError.
        return req.map(result -> applyVideoSaveResult(videoInfo, result))
                .doOnSubscribe(disposable -> {
                    onWeitaoBegin(videoInfo, tracker, disposable);
                })
                .doOnError(error -> {
                    onWeitaoError(videoInfo, tracker, error);
                })
                .doOnSuccess(result -> {
                    onWeitaoSuccess(tracker, result);
                });
    }

    private static Single<ShareVideoInfo> uploadCover(ShareVideoInfo videoInfo, UploadCallback callback) {
        // With the cover upload switched off, no callback or tracker event fires. coverUrl is set
        // to an empty string, and the Single succeeds at once, so the zip waits only for the
        // video.
        if (!videoInfo.uploadCover) {
            videoInfo.coverUrl = "";
            return Single.just(videoInfo);
        }

        PublishSubject<Integer> progressSubject = null;
        if (callback != null) {
            progressSubject = PublishSubject.create();
            // Values the upload pushes into the subject go to onCoverProgress, and an error pushed
            // into it goes to onCoverError. Without a callback, null is passed in place of the
            // subject.
            progressSubject.subscribe(progress -> callback.onCoverProgress(progress),
                    error -> notifyCoverError(callback, error));
        }

        // Read once into a local so that the upload and the failure report use the same path.
        final String mLocalVideoCoverPath = videoInfo.mLocalVideoCoverPath;
        if (callback != null) {
            callback.onCoverStart();
        }

        return DataService.getInstance(null)
                .uploadImage(mLocalVideoCoverPath, progressSubject)
                .map(result -> applyCoverResult(videoInfo, result))
                .doOnSubscribe(disposable -> {
                    onUploadSubscribed(videoInfo, disposable);
                })
                .doOnError(error-> {
                    onCoverUploadError(videoInfo, mLocalVideoCoverPath, callback, error);
                })
                .doOnSuccess(result -> {
                    onCoverUploaded(videoInfo, callback, result);
                });
    }

    static final Single<ShareVideoInfo> saveMaterialWithTracking(DataService dataService,
                                                 final ShareVideoInfo videoInfo, final PublishTracker tracker,
                                                 ShareVideoInfo video, ShareVideoInfo cover) throws Exception {

        // video is the same instance as videoInfo, so it already carries fileId, fileUrl and
        // coverUrl.
        final Single<Response<MaterialSaveResult>> req = dataService.saveMaterial(video);
        // As in saveVideoWithTracking, map runs before the hooks, so onMaterialSaved sees the
        // videoId already set and a failure in applyMaterialResult is tracked as a failed save.
        return req.map(result -> applyMaterialResult(videoInfo, result))
                .doOnSubscribe(disposable -> {
                    onMaterialBegin(videoInfo, tracker, disposable);
                })
                .doOnError(error -> {
                    onMaterialError(videoInfo, tracker, error);
                })
                .doOnSuccess(result -> {
                    onMaterialSaved(videoInfo, tracker, result);
                });
    }

    /**
     * Public, so it can run without a cover upload. With a null callback, only
     * PublishModuleTracker learns of the upload's progress of events.
     */
    public static Single<ShareVideoInfo> uploadVideo(final ShareVideoInfo videoInfo, final UploadCallback uploadCallback) {

        PublishSubject<Integer> progressSubject = null;
        if (uploadCallback != null) {
            progressSubject = PublishSubject.create();
            progressSubject.subscribe(progress -> uploadCallback.onVideoProgress(progress),
                    error -> notifyVideoError(uploadCallback, error));
        }

        final DataService dataService = DataService.getInstance(null);
        final String localVideoPath = videoInfo.mLocalVideoPath;
        // Path and biz code are read when the Single is built, so later changes to videoInfo do
        // not affect this upload.
        final String bizCode = videoInfo.mUploadVideoBizCode;

        if (uploadCallback != null) {
            uploadCallback.onVideoStart();
        }

        // doOnSuccess is chained before doOnError, so an exception thrown by onVideoUploaded, for
        // example from the callback, becomes an error that onVideoUploadError also reports.
        Single<ShareVideoInfo> video = dataService
                .uploadVideo(localVideoPath, bizCode, progressSubject)
                .map(result -> applyVideoUploadResult(videoInfo, result))
                .doOnSubscribe(disposable -> {
                    onMaterialSubscribed(videoInfo, disposable);
                })
                .doOnSuccess(uploadVideoInfo -> {
                    onVideoUploaded(uploadCallback, videoInfo, uploadVideoInfo);
                })
                .doOnError(error -> {
                    onVideoUploadError(videoInfo, uploadCallback, error);
                });

        return video;
    }

    static final ShareVideoInfo applyVideoUploadResult(ShareVideoInfo videoInfo, ITaskResult iTaskResult) throws Exception {

        // When parsing yields null, fileId is set to null instead of failing. Malformed JSON
        // throws inside map and fails the upload Single.
        final UploadBizResult bizResult = JSON.parseObject(iTaskResult.getBizResult(), UploadBizResult.class);
        videoInfo.fileId = (bizResult != null) ? bizResult.mediaCloudFileId : null;
        videoInfo.fileUrl = iTaskResult.getFileUrl();
        return videoInfo;
    }

    /**
     * Runs on subscription and reports the start of the video upload to PublishModuleTracker.
     */
    static final void onMaterialSubscribed(final ShareVideoInfo videoInfo, Disposable disposable) throws Exception {
        PublishModuleTracker.TRACKER.onVideoUploadBegin(videoInfo);
    }

    static final void onVideoUploaded(UploadCallback uploadCallback, ShareVideoInfo videoInfo, ShareVideoInfo uploadMaterialInfo) throws Exception {


        if (uploadCallback != null) {
            // With UploadCallbackImpl, this pushes video progress to 100 and tells the
            // PublishTracker before the success reaches PublishModuleTracker below.
            uploadCallback.onVideoUploadCompleted(uploadMaterialInfo.fileId, uploadMaterialInfo.fileUrl);
        }

        // tracker 埋点
        PublishModuleTracker.TRACKER.onVideoUploadSuccess(videoInfo);
    }


    static final ShareVideoInfo applyVideoSaveResult(ShareVideoInfo videoInfo, VideoSaveResult result) throws Exception {
        videoInfo.videoId = result.videoId;
        return videoInfo;
    }

    static final ShareVideoInfo applyMaterialResult(ShareVideoInfo videoInfo, Response<MaterialSaveResult> response) throws Exception {
        // The saved record's result is turned into text with String.valueOf and stored as videoId,
        // which onMaterialSaved then reports.
        videoInfo.videoId = String.valueOf(response.data.result);
        return videoInfo;
    }

    static final void onMaterialBegin(ShareVideoInfo videoInfo, PublishTracker publishTracker, Disposable subscription) throws Exception {
        // Runs when the save request is subscribed. The MaterialSave label keeps these events
        // apart from the Weitao ones.
        PublishModuleTracker.TRACKER.onPublishBegin(videoInfo, "MaterialSave");
        if (publishTracker != null) {
            publishTracker.publishBegin();
        }
    }

    static final void onMaterialError(ShareVideoInfo videoInfo, PublishTracker publishTracker, Throwable error) throws Exception {
        PublishModuleTracker.TRACKER.onPublishFailed(videoInfo, "MaterialSave", error);
        if (publishTracker != null) {
            publishTracker.publishFailed(error);
        }
    }

    static final void onMaterialSaved(ShareVideoInfo videoInfo, PublishTracker publishTracker, ShareVideoInfo result) throws Exception {

        PublishModuleTracker.TRACKER.onPublishSuccess(videoInfo, "MaterialSave");
        if (publishTracker != null) {
            // videoId is already set by applyMaterialResult, since map runs before doOnSuccess.
            publishTracker.publishSuccess(videoInfo.videoId);
        }
    }

    static final void onWeitaoBegin(ShareVideoInfo videoInfo, PublishTracker publishTracker, Disposable subscription) throws Exception {
        PublishModuleTracker.TRACKER.onPublishBegin(videoInfo, "Weitao");
        if (publishTracker != null) {
            publishTracker.publishBegin();
        }
    }

    static final void onWeitaoError(ShareVideoInfo videoInfo, PublishTracker publishTracker, Throwable error) throws Exception {
        PublishModuleTracker.TRACKER.onPublishFailed(videoInfo, "Weitao", error);
        if (publishTracker != null) {
            publishTracker.publishFailed(error);
        }
    }

    static final void onWeitaoSuccess(PublishTracker publishTracker, ShareVideoInfo result) throws Exception {

        // result is the videoInfo instance, so its videoId comes from applyVideoSaveResult.
        PublishModuleTracker.TRACKER.onPublishSuccess(result, "Weitao");
        if (publishTracker != null) {
            publishTracker.publishSuccess(result.videoId);
        }
    }

    static final ShareVideoInfo applyCoverResult(ShareVideoInfo videoInfo, ITaskResult result) throws Exception {
        // The image upload's file URL becomes coverUrl, which onCoverUploaded then hands to the
        // callback.
        videoInfo.coverUrl = result.getFileUrl();
        return videoInfo;
    }

    static final void onUploadSubscribed(ShareVideoInfo videoInfo, Disposable disposable) throws Exception {
        PublishModuleTracker.TRACKER.onCoverUploadBegin(videoInfo);
    }

    static final void onCoverUploadError(ShareVideoInfo videoInfo, String mLocalVideoCoverPath, UploadCallback callback, Throwable error) throws Exception {
        PublishModuleTracker.TRACKER.onCoverUploadFailed(videoInfo, error, mLocalVideoCoverPath);
        if (callback != null) {
            callback.onCoverError(error);
        }
    }

    static final void onCoverUploaded(ShareVideoInfo videoInfo, UploadCallback callback, ShareVideoInfo coverUrlInfo) throws Exception {
        PublishModuleTracker.TRACKER.onCoverUploadSuccess(videoInfo);
        if (callback != null) {
            // Passes videoInfo.coverUrl, which applyCoverResult has already filled in upstream.
            callback.onCoverUploadCompleted(videoInfo.coverUrl);
        }
    }

    static final void onVideoUploadError(ShareVideoInfo videoInfo, UploadCallback callback, Throwable error) throws Exception {
        // Runs for failures of the upload itself and for failures in the map and doOnSuccess steps
        // chained before it.
        PublishModuleTracker.TRACKER.onVideoUploadFailed(videoInfo, error);
        if (callback != null) {
            callback.onVideoError(error);
        }
    }

    static final void notifyVideoError(UploadCallback uploadCallback, Throwable error) throws Exception {
        // Reached only through the progress subject, which exists only when a callback was given,
        // so uploadCallback is not null here.
        uploadCallback.onVideoError(error);
    }

    static final void notifyCoverError(UploadCallback uploadCallback, Throwable error) throws Exception {
        // Like notifyVideoError, this is reached only through a subject created for a non-null
        // callback.
        uploadCallback.onCoverError(error);
    }

}
