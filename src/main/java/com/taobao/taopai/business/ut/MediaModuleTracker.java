/*
 * Records media pipeline events such as merging, import cutting and export failures. Most methods
 * build a hit through createBuilder, which names the function and adds the params' uri. They then
 * attach elapsed time, error details and, when a MediaFormat is given, file size, bit rate, frame
 * rate, dimensions and duration before sending. errorCodeOf supplies the error codes, and some
 * failures go to AppMonitor alarms instead of hits.
 */
package com.taobao.taopai.business.ut;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.Nullable;
import android.system.ErrnoException;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.taopai.util.Throwables;
import com.ut.mini.UTHitBuilders;

import java.io.File;

@TargetApi(16)
public class MediaModuleTracker extends ModuleTracker {

    public static final MediaModuleTracker TRACKER = new MediaModuleTracker();

    private static final String VIDEO_SAVE ="Video_Save";
    private static final String VIDEO_EXPORT = "Video_Export";


    private void setFormatProperties(UTHitBuilders.UTHitBuilder builder,@Nullable MediaFormat mediaFormat) {
        if (mediaFormat == null) {
            return;
        }
        // A missing key falls back to -1, so an absent file length is reported as about -9.5E-7
        // MB.
        long fileSize = MediaFormatSupport.getLong(mediaFormat,"tp-file-length",-1L);
        // Converts bytes to megabytes, so 5,242,880 bytes gives 5.0.
        float sizeM = fileSize / ( 1024 * 1024.0f);
        builder.setProperty("fileSize",sizeM + "");

        int bitRate = MediaFormatSupport.getBitRate(mediaFormat,-1);
        builder.setProperty("bitrate",bitRate + "");
        final float frameRate = MediaFormatSupport.getFrameRate(mediaFormat, -1f);
        builder.setProperty("frameRate",frameRate + "");

        int width = MediaFormatSupport.getWidth(mediaFormat,-1);
        int height = MediaFormatSupport.getHeight(mediaFormat,-1);
        builder.setProperty("width",width + "");
        builder.setProperty("height",height + "");

        // The duration is read in microseconds and sent in seconds, so 3,000,000 becomes 3.0.
        final float duration = MediaFormatSupport.getDuration(mediaFormat,-1L) / 1e6f;
        builder.setProperty("duration", duration + "");
    }

    private static int errorCodeOf(Throwable throwable) {
        final int code;

        // ErrnoException is only available from API 21, which is why the version check guards it,
        // and its errno is negated, so errno 2 becomes -2.
        if (21 <= Build.VERSION.SDK_INT && throwable instanceof ErrnoException) {
            code = -((ErrnoException)throwable).errno;
        } else if (throwable instanceof MediaPipelineException) {
            code = ((MediaPipelineException)throwable).getCode();
        } else {
            // Any other throwable is reported as -1.
            code = -1;
        }
        return code;
    }

    /**
     * developVideoParams must be non-null because its uri is read.
     */
    private UTHitBuilders.UTHitBuilder createBuilder(String function , TaopaiParams developVideoParams) {
        UTHitBuilders.UTHitBuilder builder = createHit(function);
        setUriProperty(builder, developVideoParams.uri);
        return builder;
    }

    public void commitInvalidData() {
        // Reported as an AppMonitor alarm failure rather than a hit, with an empty message
        // argument.
        AppMonitor.Alarm.commitFail("OrangeConfig", VIDEO_SAVE, "INVALID_DATA", "");
    }

    public void onAudioCaptureNotReady() {
        commitEvent("AudioCaptureDeviceNotReady");
    }

    public void onReceiveItemSelect() {
        commitEvent("ReceiveItemSelectBroadcast");
    }

    public void trackMergeVideo(TaopaiParams developVideoParams, int type, Throwable throwable, long costTime, MediaFormat mediaFormat) {
        UTHitBuilders.UTHitBuilder builder;

        // Type 0 is recorded as success, and any other value as a failure.
        switch (type) {
            case 0:
                builder = createBuilder("merge_video-succeed",developVideoParams);
                break;
            default:
                builder = createBuilder("merge_video-failed",developVideoParams);
        }
        builder.setProperty("elapsedTime",costTime + "");
        // The message is added whenever a throwable is given, even on the success path.
        if (throwable != null) {
            String errorMessage = Throwables.toString(throwable);
            builder.setProperty("errorMessage",errorMessage);
        }

        setFormatProperties(builder,mediaFormat);
        send(builder);
    }

    //cut begin
    public void trackImportCutBegin(TaopaiParams taopaiParams, String mediaFilePath, MediaFormat mediaFormat) {
        UTHitBuilders.UTHitBuilder builder = createBuilder("importCut-begin",taopaiParams);
        setFormatProperties(builder,mediaFormat);
        builder.setProperty("filePath",mediaFilePath);
        send(builder);
    }

    //cut result
    public void trackImportCutResult(TaopaiParams taopaiParams, @Nullable Throwable throwable, long costTime, @Nullable File outputFile, @Nullable MediaFormat mediaFormat) {
        // Success or failure depends only on whether a throwable is present.
        String function = throwable != null ? "importCut-fail":"importCut-success";
        UTHitBuilders.UTHitBuilder builder = createBuilder(function,taopaiParams);
        setFormatProperties(builder,mediaFormat);
        builder.setProperty("elapsedTime",costTime + "");
        if (outputFile != null) {
            builder.setProperty("filePath",outputFile.getAbsolutePath());
        }
        if (throwable != null) {
            builder.setProperty("errorCode",errorCodeOf(throwable) + "");
            builder.setProperty("errorMessage",Throwables.toString(throwable));
        }
        send(builder);
    }


    /**
     * Empty, so merge events passed here are not recorded.
     */
    public void onMergeEvent(int type, String classTag, String code, Throwable throwable) {

    }

    public void trackMergeBegin(TaopaiParams developVideoParams) {
        send(createBuilder("merge_video-begin",developVideoParams));
    }

    /**
     * throwable must be non-null; the alarm carries its toString text, its numeric code from
     * errorCodeOf and the Throwables string form.
     */
    public void commitExportFail(Throwable throwable) {
        final String message = Throwables.toString(throwable);
        String errorCode = errorCodeOf(throwable) + "";
        AppMonitor.Alarm.commitFail("OrangeConfig", VIDEO_EXPORT, throwable.toString(), errorCode, message);
    }
}
