/*
 * Runs a video through up to three stages (merge/export, upload, publish) and reports each stage
 * to one SyncPublishListener. start() picks the first enabled stage; when merging is on, the later
 * stage is chosen in onMergeFinished once the exporter delivers the output path. Upload progress
 * arrives through the TaskListener callbacks, which the constructor registers on the
 * UploadManagerClient. Async uploads go through Rx subscriptions that cancel() disposes. Callers
 * must call setParams, and for merging also setSessionBootstrap and setSessionClient, before
 * start().
 */
package com.taobao.taopai.business.module.upload;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.ShareMainNewActivity;
import com.taobao.taopai.business.TPMergeVideoActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.draft.DraftService;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.util.NetworkUtils;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.tracking.PublishTracker;
import com.taobao.taopai.utils.TPFileUtils;
import com.taobao.tixel.api.media.CompositionExporter;
import com.taobao.tixel.api.media.OnEventCallback;
import com.taobao.tixel.api.media.OnProgressCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

import java.io.File;

/**
 * Acts as the TaskListener of its own UploadManagerClient, so queued upload tasks report progress
 * and errors back into this instance.
 */
public class MUPManager implements TaskListener {

    private UploadManagerClient uploadClient;
    private SessionClient sessionClient;
    private SessionBootstrap sessionBootstrap;

    private SyncPublishListener listener;

    private TaopaiParams mTaopaiParams;
    private final Context mContext;

    /**
     * Exporter created per merge; it stays null when export is skipped, which also turns off merge
     * progress reporting.
     */
    private CompositionExporter mTPMergeThread;
    /**
     * Highest merge percentage reported so far (0–100), so merge progress never goes backwards;
     * merge() resets it to zero.
     */
    private int mergeProgress;
    private ShareVideoInfo shareInfo;
    private Project project;
    private AssetManager assets;

    private PublishTracker mUploadTracker;

    /**
     * Stage flags fixed at construction; start() and onMergeFinished pick stages in the order
     * merge, then publish, then upload.
     */
    private boolean merge;
    private boolean upload;
    private boolean publish;
    private boolean async;
    private ScenePublish scene;

    private String draftKey;

    private Disposable uploadSubscription;
    private Disposable sceneSubscription;

    /**
     * Registering this as a listener here means the upload client can call back before any
     * listener is set; every callback checks listener for null.
     */
    public MUPManager(Context context, boolean merge, boolean upload, boolean publish, boolean async, ScenePublish sence, String draftKey, PublishTracker uploadTracker) {
        this.mContext = context;
        this.merge = merge;
        this.upload = upload;
        this.publish = publish;
        this.async = async;
        this.scene = sence;
        this.draftKey = draftKey;
        this.mUploadTracker = uploadTracker;

        assets = mContext.getAssets();
        uploadClient = new UploadManagerClient(this.mContext);
        uploadClient.addListener(this);
    }

    /**
     * Chooses the stage set from where it is called and the params, and returns null when no case
     * matches. From TPMergeVideoActivity with another return page, it merges only for Qianniu
     * detail, otherwise merges and publishes synchronously; with that activity as return page it
     * merges and publishes or uploads by syncPublish or syncUpload. From ShareMainNewActivity it
     * needs all three conditions. Never sets a scene or draft key, so built instances use
     * SENCE_WEITAO and delete no draft.
     */
    public static MUPManager create(TaopaiParams params, Class callPoint, Context context, PublishTracker uploadTracker) {
        if (params == null) {
            return null;
        }

        if (callPoint == TPMergeVideoActivity.class) {
            if (params.returnPage.activityClass != callPoint) {
                if (params.isQianniuDetailBizType()) {
                    return new Builder()
                            .enableMerge()
                            .setTracker(uploadTracker)
                            .build(context);
                } else {
                    return new Builder()
                            .enableMerge()
                            .enablePublish()
                            .disableAsync()
                            .setTracker(uploadTracker)
                            .build(context);
                }
            } else {
                if (params.syncPublish) {
                    return new Builder()
                            .enableMerge()
                            .enablePublish()
                            .setTracker(uploadTracker)
                            .build(context);
                } else if (params.syncUpload) {
                    return new Builder()
                            .enableMerge()
                            .enableUpload()
                            .setTracker(uploadTracker)
                            .build(context);
                }
            }
        } else if (callPoint == ShareMainNewActivity.class) {
            // Enables both upload and publish, but publish wins in onMergeFinished, so the
            // upload() path is not taken here.
            if (params.returnPage.activityClass == TPMergeVideoActivity.class && params.syncUpload && params.syncPublish) {
                return new Builder()
                        .enableMerge()
                        .enableUpload()
                        .enablePublish()
                        .setTracker(uploadTracker)
                        .build(context);
            }
        } else {
            if (params.returnPage.activityClass == callPoint) {
                if (params.syncPublish) {
                    return new Builder()
                            .enablePublish()
                            .setTracker(uploadTracker)
                            .build(context);
                } else if (params.syncUpload) {
                    return new Builder()
                            .enableUpload()
                            .setTracker(uploadTracker)
                            .build(context);
                }
            }
        }

        return null;
    }


    /**
     * Must be called before start(); merge(), onMergeFinished and the upload paths dereference
     * these without null checks, except project in onMergeFinished.
     */
    public void setParams(TaopaiParams taopaiParams, ShareVideoInfo shareInfo, Project mproject) {
        this.mTaopaiParams = taopaiParams;
        this.shareInfo = shareInfo;
        this.project = mproject;
    }


    public void setListener(SyncPublishListener listener) {
        this.listener = listener;
    }

    public void setSessionBootstrap(SessionBootstrap sessionBootstrap) {
        this.sessionBootstrap = sessionBootstrap;
    }

    public void setSessionClient(SessionClient sessionClient) {
        this.sessionClient = sessionClient;
    }

    public enum TYPE {
        MEARGE,
        UPLOAD,
        PUBLISH
    }


    public interface SyncPublishListener {
        void onStart(TYPE type);

        void onProgress(TYPE type, int progress);

        void onComplete(TYPE type, ShareVideoInfo shareVideoInfo);

        void onError();
    }


    public enum ScenePublish {
        SENCE_WEITAO,
        SENCE_GOHI,
        SENCE_MATERIAL
    }

    /**
     * Publishes by scene: async mode subscribes to a single result routed to onPublishResult,
     * while sync mode queues a task whose progress and errors come back through the TaskListener
     * methods. Only the GOHI scene uses the untracked upload call in async mode.
     */
    private void uploadByScene() {
        switch (scene) {
            case SENCE_GOHI: {
                if (async) {
                    sceneSubscription = uploadClient.upload(shareInfo).subscribe(new BiConsumer<ShareVideoInfo, Throwable>() {
                        @Override
                        public void accept(ShareVideoInfo shareVideoInfo, Throwable throwable) throws Exception {
                            onPublishResult(shareVideoInfo, throwable);
                        }
                    });
                } else {
                    uploadClient.addTaskTracked(shareInfo, null, mUploadTracker);
                }
            }
            break;
            case SENCE_WEITAO: {
                if (async) {
                    sceneSubscription = uploadClient.uploadTracked(shareInfo, mUploadTracker).subscribe(new BiConsumer<ShareVideoInfo, Throwable>() {
                        @Override
                        public void accept(ShareVideoInfo shareVideoInfo, Throwable throwable) throws Exception {
                            onPublishResult(shareVideoInfo, throwable);
                        }
                    });
                } else {
                    uploadClient.addTaskTracked(shareInfo, null, mUploadTracker);
                }
            }
            break;
            case SENCE_MATERIAL:
                if (async) {
                    sceneSubscription = uploadClient.uploadAsync(shareInfo, mUploadTracker).subscribe(new BiConsumer<ShareVideoInfo, Throwable>() {
                        @Override
                        public void accept(ShareVideoInfo shareVideoInfo, Throwable throwable) throws Exception {
                            onPublishResult(shareVideoInfo, throwable);
                        }
                    });
                } else {
                    shareInfo.videoType = 1;
                    uploadClient.submitTask(shareInfo, mUploadTracker);
                }
                break;
        }

        // onStart is sent after the upload call returns, so a fast result could reach the listener
        // before it.
        if (listener != null) {
            listener.onStart(TYPE.UPLOAD);
        }
    }

    /**
     * 视频合成错误
     */
    public void onMergeError(CompositionExporter exporter, Throwable e) {
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * Reports completion as PUBLISH when the Rx call succeeds; any throwable becomes a plain
     * onError with no details passed on.
     */
    final void onPublishResult(ShareVideoInfo shareVideoInfo, Throwable throwable) {
        if (throwable == null) {
            if (listener != null) {
                listener.onComplete(TYPE.PUBLISH, shareVideoInfo);
            }
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Converts elapsed time into a fraction of the exporter's duration and halves it, since
     * merging takes the first half of the combined bar. Example: timeMS 3000 of a 6000 duration
     * gives 0.5, which is 50, and the listener gets 25. Values below the last reported one or over
     * 100 are dropped.
     */
    final void onMergeProgress(CompositionExporter exporter, int percentage, float timeMS) {
        if (mTPMergeThread != null && listener != null) {
            float progress = (timeMS / (float) mTPMergeThread.getDuration());
            if ((int) (progress * 100) >= mergeProgress && (int) (progress * 100) <= 100) {
                mergeProgress = (int) (progress * 100);
                listener.onProgress(TYPE.MEARGE, mergeProgress / 2);
            }
        }
    }

    /**
     * Called with the exported file, or with the source video path when export is skipped.
     */
    final void onMergeFinished(CompositionExporter exporter, String mVideoPath) {
        if (!TextUtils.isEmpty(draftKey) && !draftKey.equals("")) {
            DraftService.runDeleteDraft(mContext, draftKey);
        }

        // With no project the output file is always handled locally; otherwise the project
        // decides.
        boolean deleteLocalFile = true;
        if (project != null) {
            deleteLocalFile = ProjectCompat.shouldDeleteLocalFile(project);
        }

        if (mVideoPath != null && deleteLocalFile) {
            TPFileUtils.handleLocalFile(mContext, new File(mVideoPath));
        }

        // Both the params and the share info must carry the new path, because the upload stages
        // that follow read it from shareInfo.
        mTaopaiParams.videoPath = mVideoPath;
        shareInfo.mLocalVideoPath = mVideoPath;

        // Without a network the chain stops with onError and no upload or publish is attempted.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            if (listener != null) {
                listener.onError();
            }
        } else {
            if (publish) {
                uploadByScene();
            } else if (upload) {
                upload();
            } else {
                // Merge-only chains finish here, sending MEARGE completion with the updated share
                // info.
                if (listener != null) {
                    listener.onComplete(TYPE.MEARGE, shareInfo);
                }
            }
        }
    }

    final void onUploadResult(ShareVideoInfo shareVideoInfo, Throwable throwable) {
        onSyncUploadResponse(shareVideoInfo, throwable);
    }

    /**
     * Only the first enabled stage is started directly; after a merge the rest is chained from
     * onMergeFinished. With no flags set nothing happens.
     */
    public void start() {
        if (merge) {
            merge();
        } else if (publish) {
            uploadByScene();
        } else if (upload) {
            upload();
        }
    }

    /**
     * Stops the exporter and disposes the async subscriptions; tasks queued in sync mode through
     * addTaskTracked or submitTask have no Disposable here.
     */
    public void cancel() {
        if (mTPMergeThread != null) {
            mTPMergeThread.cancel();
        }

        if (uploadSubscription != null) {
            uploadSubscription.dispose();
        }
        if (sceneSubscription != null) {
            sceneSubscription.dispose();
        }
    }

    @Override
    public void onError(ShareVideoInfo videoInfo, Throwable err) {
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onProgress(ShareVideoInfo videoInfo, int percent) {
        if (listener != null) {
            if (percent != -1) {
                listener.onProgress(TYPE.UPLOAD, percent / 2 + 50);
            } else {
                listener.onError();
            }
        }
    }

    @Override
    public void onTaskCompleted(ShareVideoInfo videoInfo) {
    }

    @Override
    public void onTaskCountChanged(int count) {
    }

    @Override
    public void onTaskRemove(ShareVideoInfo videoInfo) {
    }

    /**
     * Reports a direct upload as UPLOAD completion, unlike the scene path, which reports PUBLISH.
     */
    private void onSyncUploadResponse(ShareVideoInfo result, Throwable throwable) {
        if (throwable == null) {
            if (listener != null) {
                listener.onComplete(TYPE.UPLOAD, result);
            }
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Uploads without a progress callback, so this path sends only onStart and the final result,
     * with no onProgress.
     */
    private void upload() {
        uploadSubscription = UploadObservables.uploadVideo(shareInfo, (UploadObservables.UploadCallback) null)
                .subscribe(new BiConsumer<ShareVideoInfo, Throwable>() {
                    @Override
                    public void accept(ShareVideoInfo videoInfo, Throwable err) throws Exception {
                        onUploadResult(videoInfo, err);
                    }
                });

        if (listener != null) {
            listener.onStart(TYPE.UPLOAD);
        }
    }

    private void merge() {
        // Export is skipped only when the project allows it for the remotely configured publish
        // quality and the SDK level is below 29.
        long publishQualityConfigValue = OrangeUtil.getPublishQualityConfig(OrangeConfig.getInstance());
        if (!ProjectCompat.canSkipExport(project, publishQualityConfigValue) || Build.VERSION.SDK_INT >= 29) {

            // The encode quality is set on the project before the exporter is created, so the
            // export uses it.
            project.setVideoEncodeQuality(mTaopaiParams.getPublishVideoQuality());

            mTPMergeThread = sessionBootstrap.createExporter(sessionClient);
            mTPMergeThread.setShardMask(-0x20001);

            mTPMergeThread.setOnErrorCallback(new OnEventCallback() {
                @Override
                public void onEvent(Object sender, Object throwable) {
                    onMergeError((CompositionExporter) sender, (Throwable) throwable);
                }
            });
            // The message event's argument is cast to String and taken as the output path.
            OnEventCallback callback = new OnEventCallback() {
                @Override
                public void onEvent(Object sender, Object args) {
                    onMergeFinished((CompositionExporter) sender, (String) args);
                }
            };
            mTPMergeThread.setOnMessageCallback(callback);
            OnProgressCallback progressCallback = new OnProgressCallback() {
                @Override
                public void onProgress(Object sender, int percentage, float timeMS) {
                    onMergeProgress((CompositionExporter) sender, percentage, timeMS);
                }
            };
            mTPMergeThread.setOnProgressCallback(progressCallback);

            // The export target comes from the project; onMergeFinished later receives this path
            // through the message callback.
            File mVideo = ProjectCompat.getExportFile(mContext, project);
            mTPMergeThread.setOutputFile(mVideo);
            mTPMergeThread.start();

        } else {
            // use the project's existing video without exporting
            onMergeFinished(null, ProjectCompat.getSourceVideoPath(project));
        }

        // In the skip branch onMergeFinished has already run synchronously, so the listener may
        // see the next stage start before MEARGE onStart.
        if (listener != null) {
            listener.onStart(TYPE.MEARGE);
        }
        // Reset after the exporter has started, so any progress reported before this line is
        // compared against the previous value.
        mergeProgress = 0;
    }

    /**
     * Defaults: no stages, async on, WEITAO scene, no draft key; each setter returns the builder
     * for chaining.
     */
    public static class Builder {
        boolean merge = false;
        boolean upload = false;
        boolean async;
        boolean publish;
        ScenePublish scene;
        PublishTracker tracker;
        String draftKey;

        public Builder() {
            publish = upload = false;
            async = true;
            scene = ScenePublish.SENCE_WEITAO;
            draftKey = null;
        }

        public Builder enablePublish() {
            this.publish = true;
            return this;
        }

        public Builder enableUpload() {
            this.upload = true;
            return this;
        }

        public Builder enableMerge() {
            this.merge = true;
            return this;
        }

        public Builder setTracker(PublishTracker uploadTracker) {
            this.tracker = uploadTracker;
            return this;
        }

        public Builder disableAsync() {
            async = false;
            return this;
        }

        public Builder setScene(ScenePublish sence) {
            this.scene = sence;
            return this;
        }

        /**
         * A non-empty key makes onMergeFinished delete that draft once merging finishes.
         */
        public Builder setDraftKey(String draftKey) {
            this.draftKey = draftKey;
            return this;
        }

        public MUPManager build(Context context) {
            return new MUPManager(context, merge, upload, publish, async, scene, draftKey, tracker);
        }
    }
}
