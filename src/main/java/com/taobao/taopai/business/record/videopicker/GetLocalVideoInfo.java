/*
 * Reads the width, height, duration and rotation of one video on a background thread and packs
 * them into a VideoInfo. It also sets a ratio type that marks square, 9:16 and 16:9 frames. The
 * task's params are the path, a Context and the MediaStore id, in that order. The id is the
 * content-URI fallback when the path cannot be opened. Any failure, an unusable size or an empty
 * file yields null.
 */
package com.taobao.taopai.business.record.videopicker;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.TPVideoUtil;

import java.io.File;

public class GetLocalVideoInfo extends AsyncTask<Object, Void, VideoInfo>
{
    private static final String TAG = "TrackMetadata1";

    /**
     * Any Throwable from the read is logged and turns into a null result, including a
     * NumberFormatException when a metadata key is missing.
     */
    protected VideoInfo getVideoInfo(Object... params) {
        VideoInfo videoInfo = null;
        // These casts throw unless params holds a String, a Context and a String at indexes 0, 1
        // and 2.
        String video = (String) params[0];
        Context context = (Context) params[1];
        String videoId = (String) params[2];
        try {
            videoInfo = readVideoInfo(video, context, videoId);
        } catch (Throwable t) {
            Log.e(TAG, "", t);
        }
        return videoInfo;
    }

    private VideoInfo readVideoInfo(String videoPath, Context context, String videoId) throws Throwable {
        VideoInfo videoInfo = null;
        if (TPVideoUtil.isValidVideo(videoPath)) {
            long size = new File(videoPath).length();
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                if (TextUtils.isEmpty(videoPath)) {
                    if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(videoId)) {
                        metadataRetriever.setDataSource(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(videoId).build());
                    }
                } else {
                    try {
                        // If the path cannot be opened, the MediaStore content URI for videoId is
                        // tried instead; with an empty id no source is set.
                        metadataRetriever.setDataSource(videoPath);
                    } catch (Exception e) {
                        if (!TextUtils.isEmpty(videoId)) {
                            metadataRetriever.setDataSource(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(videoId).build());
                        }
                    }
                }
                int width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                long duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int rotation = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));;
                // A zero or negative dimension is logged and leaves the result null.
                if (width > 0 && height > 0) {
                    double multi = width * 1.0 / height;
                    int ratioType = -1;

                    // Width over height is matched to 1, 9/16 or 16/9 within 0.023. For example,
                    // 720x1280 gives 0.5625, which is type 1 at rotation 0 and type 4 at 90 or
                    // 270. Any other ratio keeps -1.
                    if (Math.abs(multi - 1) < 0.023) {
                        ratioType = 2;
                    } else if (Math.abs(multi - 9f / 16) < 0.023) {
                        if (rotation == 90 || rotation == 270) {
                            ratioType = 4;
                        } else {
                            ratioType = 1;
                        }
                    } else if (Math.abs(multi - 16.0 / 9) < 0.023) {
                        if (rotation == 90 || rotation == 270) {
                            ratioType = 1;
                        } else {
                            ratioType = 4;
                        }
                    }
                    // An empty file yields null even when its metadata parsed; the finally block
                    // still releases the retriever.
                    if (new File(videoPath).length() == 0) {
                        return null;
                    }

                    videoInfo = new VideoInfo(videoPath);
                    // The time is fixed at 0 here, while the scanner takes it from DATE_ADDED.
                    videoInfo.setTime(0);
                    videoInfo.setDuration(duration);
                    videoInfo.setWidth(width);
                    videoInfo.setHeight(height);
                    videoInfo.setRatioType(ratioType);
                    videoInfo.setRotation(rotation);

                    // get video id
                    if (!TextUtils.isEmpty(videoId)) {
                        // A non-numeric id throws here, and through getVideoInfo the whole result
                        // becomes null.
                        videoInfo.videoId = Long.parseLong(videoId);
                    }
                } else {
                    Log.r(TAG, "Local video with size=%dx%d not support", width, height);
                }
            } finally {
                metadataRetriever.release();
            }
        }
        return videoInfo;
    }

    @Override
    protected VideoInfo doInBackground(Object[] params) {
        return getVideoInfo(params);
    }
}
