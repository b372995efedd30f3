/*
 * A started service that uploads a local video and an optional cover image, and reports the
 * outcome through broadcasts. onStartCommand reads the file path, biz code and cover path from the
 * intent extras and, for the video-upload action, calls uploadVideo. That method builds one
 * DataService upload Single per non-empty path and forwards video progress as broadcasts. It then
 * zips the uploads so that a single completion broadcast carries the resulting file id and cover
 * URL as JSON. Failures are turned into error broadcasts that carry the message text.
 */
package com.taobao.taopai.business.module.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.logging.Log;
import com.uploader.export.ITaskResult;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class UploadService extends Service {
    private static final String TAG = "UploadService";

    public UploadService() {
    }

    /**
     * Results arrive in list order, video first and cover second. The index checks below rely on
     * the video upload being present, which onStartCommand guarantees by refusing an empty file
     * path.
     */
    private void uploadVideo(ShareVideoInfo shareVideoInfo) {
        DataService dataService = DataService.getInstance(this);
        ArrayList<Single<ITaskResult>> list = new ArrayList<>(8);
        if(!TextUtils.isEmpty(shareVideoInfo.mLocalVideoPath)) {
            // Only the video observer forwards progress. Each onNext value is broadcast under
            // action_upload_progress so that receivers can update a progress display.
            Single<ITaskResult> videoUpload = dataService.uploadVideo(shareVideoInfo.mLocalVideoPath, shareVideoInfo.mUploadVideoBizCode, new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.d("UploadDebug", "onSubscribe");
                }

                @Override
                public void onNext(Integer integer) {
                    Log.d("UploadDebug", "progress" + integer);
                    Intent broadcastIntent = new Intent("action_upload_progress");
                    broadcastIntent.putExtra("param_upload_progress",integer);
                    sendBroadcast(broadcastIntent);
                }

                @Override
                public void onComplete() {
                    Log.d("UploadDebug", "onComplete");
                }


                @Override
                public void onError(Throwable e) {
                    sendErrorBroadcast(e.toString());
                }
            });
            list.add(videoUpload);
        }
        if(!TextUtils.isEmpty(shareVideoInfo.mLocalVideoCoverPath)) {
            // Cover progress values are received but not broadcast; only the cover's errors are
            // reported.
            Single<ITaskResult> coverUpload = dataService.uploadImage(shareVideoInfo.mLocalVideoCoverPath, new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Integer integer) {
                    String s = String.valueOf(integer);
                }

                @Override
                public void onComplete() {
                }


                @Override
                public void onError(Throwable e) {
                    sendErrorBroadcast(e.toString());
                }
            });
            list.add(coverUpload);
        }
        // Single.zip subscribes to every upload and emits once all of them succeed. If any fails,
        // the error consumer below receives it instead of the success path.
        Single.zip(list, new Function<Object[], ITaskResult[]>() {
                    @Override
                    public ITaskResult[] apply(Object[] objects) throws Exception {
                        // Casts each zipped value back to ITaskResult, keeping the order of the
                        // list.
                        ITaskResult[] results = new ITaskResult[objects.length];
                        for(int i = 0;i < objects.length;i++) {
                            results[i] = (ITaskResult)objects[i];
                        }
                        return  results;
                    }
                })
                .subscribe(new Consumer<ITaskResult[]>() {
                        @Override
                        public void accept(ITaskResult[] results) throws Exception {
                            try {
                                ShareVideoInfo resultVideoInfo = new ShareVideoInfo();
                                try {
                                    // An empty result array is reported as an error, and no
                                    // completion broadcast is sent.
                                    if(results.length == 0) {
                                        sendErrorBroadcast("results length = 0");
                                        return;
                                    }
                                    if(results.length >= 1) {
                                        // The video's biz result is a JSON string parsed into
                                        // UploadBizResult. A null parse leaves fileId as an empty
                                        // string.
                                        UploadBizResult uploadBizResult = JSON.parseObject(results[0].getBizResult(),UploadBizResult.class);
                                        String mediaCloudFileId = "";
                                        if(uploadBizResult != null) {
                                            mediaCloudFileId = uploadBizResult.mediaCloudFileId;
                                        }
                                        resultVideoInfo.fileId = mediaCloudFileId;
                                    }
                                    if(results.length >= 2) {
                                        ITaskResult coverTaskReuslt = results[1];
                                        String coverUrl = coverTaskReuslt.getFileUrl();
                                        resultVideoInfo.coverUrl = coverUrl;
                                    }
                                } catch (Throwable throwable) {
                                    // Parse or access failures send an error broadcast and return
                                    // before the completion broadcast, so this path reports
                                    // exactly one outcome.
                                    sendErrorBroadcast(throwable.toString());
                                    return;
                                }
                                // The completion broadcast carries a fresh ShareVideoInfo
                                // serialized to JSON. Only fileId, and coverUrl when a cover was
                                // uploaded, are filled in here.
                                Intent broadcastIntent = new Intent("action_upload_complete");
                                broadcastIntent.putExtra("param_upload_result",JSON.toJSONString(resultVideoInfo));
                                sendBroadcast(broadcastIntent);
                            } catch (Throwable throwable) {
                                Log.e("UniPublish",throwable.toString());
                            }
                        }
                    }
                        , new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            sendErrorBroadcast(throwable.toString());
                        }
                    }

                );
    }

    /**
     * @param msg,错误描述
     */
    private void sendErrorBroadcast(String msg) {
        // Every error path in this class funnels through here, so receivers need only the
        // action_upload_error action and its message extra.
        Log.d("UploadDebug", "error");
        Intent broadcastIntent = new Intent("action_upload_error");
        broadcastIntent.putExtra("param_upload_error_msg",msg);
        sendBroadcast(broadcastIntent);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound; it works only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent is treated like a missing action and ends with no upload.
        String action = intent != null ? intent.getAction() : null;
        if(TextUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId);
        }

        ShareVideoInfo shareVideoInfo = new ShareVideoInfo();
        shareVideoInfo.mLocalVideoPath = intent.getStringExtra("filePath");
        shareVideoInfo.mUploadVideoBizCode = intent.getStringExtra("bizcode");
        shareVideoInfo.mLocalVideoCoverPath = intent.getStringExtra("coverImage");
        // filePath and bizcode are required. coverImage is optional and only adds a second upload
        // when it is present.
        if(TextUtils.isEmpty(shareVideoInfo.mLocalVideoPath)
                || TextUtils.isEmpty(shareVideoInfo.mUploadVideoBizCode)) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Only the video-upload action triggers work; any other action ends without an upload.
        switch (action) {
            case "com.taobao.taopai.service.upload.video": {
                uploadVideo(shareVideoInfo);
            }
            break;
        }

        return super.onStartCommand(intent, flags, startId);

    }
}
