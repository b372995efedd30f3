/*
 * Publishes a MutablePublication by uploading its artifacts one at a time while streaming
 * PublicationStatus values. createSimpleJob returns an Observable that does its work per
 * subscriber: it calls initialize on the object UploaderCreator.b() returns, then starts upload at
 * index 0. Each success callback calls upload for the next index, so only one upload runs at a
 * time. Each step sets the emitter's cancellable, so disposing the subscription cancels the task
 * in flight. A failure ends the stream with a failed status followed by onComplete, not onError.
 */
package com.taobao.taopai.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.taopai.api.publish.MutablePublication;
import com.taobao.taopai.api.publish.PublicationException;
import com.taobao.taopai.api.publish.PublicationStatus;
import com.taobao.taopai.api.publish.PublishManager;
import com.uploader.export.ITaskListener;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;
import com.uploader.export.UploaderCreator;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Entry points of the media module's business services.
 */
public class BusinessModule {

    /**
     * Each call gives a manager that holds only the context, so jobs share no state through it.
     */
    public static PublishManager newPublishManager(Context context) {
        return new UploaderPublishManager(context);
    }

    /**
     * Uploads the artifacts of a publication one after another through the file uploader; each
     * uploaded file gets the address the uploader returns as its file id.
     */
    private static class UploaderPublishManager implements PublishManager {
        private final Context context;

        UploaderPublishManager(Context context) {
            this.context = context;
        }

        @Override
        public Observable<PublicationStatus> createSimpleJob(MutablePublication publication) {
            // The work starts again for each subscriber, so subscribing twice uploads every
            // artifact twice.
            return Observable.create(emitter -> {
                UploaderCreator.b().initialize(context, null);
                upload(publication, 0, emitter);
            });
        }

        /**
         * Nothing is held between jobs: a running job is cancelled by disposing its subscription.
         */
        @Override
        public void close() {
        }

        /**
         * Each call first stops silently if the subscriber has disposed. Past the last index it
         * emits a complete status at 100, with the artifacts now carrying their file ids.
         * Otherwise it uploads the artifact at index.
         */
        private void upload(MutablePublication publication, int index, ObservableEmitter<PublicationStatus> emitter) {
            List<MutablePublication.Artifact> artifacts = publication.getArtifacts();
            if (emitter.isDisposed()) {
                return;
            }
            // An empty publication reaches this point at index 0 and completes at once with
            // progress 100.
            if (index >= artifacts.size()) {
                emitter.onNext(new PublicationStatus(PublicationStatus.STATE_COMPLETE, 100, artifacts, null));
                emitter.onComplete();
                return;
            }
            MutablePublication.Artifact artifact = artifacts.get(index);
            IUploaderTask task = new IUploaderTask() {
                @Override
                public String getBizType() {
                    return artifact.getBizCode();
                }

                @Override
                public String getFilePath() {
                    // An artifact without a file gives the uploader a null path rather than
                    // throwing here.
                    return artifact.getFile() == null ? null : artifact.getFile().getAbsolutePath();
                }

                @Override
                public String getFileType() {
                    return artifact.getFileType();
                }

                @Override
                public Map<String, String> getMetaInfo() {
                    return Collections.emptyMap();
                }
            };
            // Replaced for each artifact, so that disposing cancels whichever upload is currently
            // running.
            emitter.setCancellable(() -> UploaderCreator.b().cancelAsync(task));
            UploaderCreator.b().uploadAsync(task, new ITaskListener() {
                @Override
                public void onSuccess(IUploaderTask t, ITaskResult result) {
                    // The URL the uploader returns becomes the artifact's file id before the chain
                    // moves on, so the shared list fills in as uploads finish.
                    artifact.setFileId(result.getFileUrl());
                    upload(publication, index + 1, emitter);
                }

                @Override
                public void onFailure(IUploaderTask t, TaskError error) {
                    // The code is the index of the failed artifact and the subcode is always 0.
                    // The info joins the uploader's error code and message.
                    PublicationException e = new PublicationException(index, 0, error.code + ": " + error.info);
                    emitter.onNext(new PublicationStatus(PublicationStatus.STATE_FAILED, 0, artifacts, e));
                    emitter.onComplete();
                }

                @Override
                public void onProgress(IUploaderTask t, int progress) {
                    // Overall progress gives each file an equal share of 0 to 100. With 3
                    // artifacts, index 1 at 50 gives (100 + 50) / 3 = 50. Integer division rounds
                    // down.
                    emitter.onNext(new PublicationStatus(PublicationStatus.STATE_RUNNING,
                            (index * 100 + progress) / artifacts.size(), artifacts, null));
                }

                @Override
                public void onStart(IUploaderTask t) {
                }

                @Override
                public void onCancel(IUploaderTask t) {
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
            }, new Handler(Looper.getMainLooper()));
        }
    }
}
