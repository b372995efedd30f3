/*
 * Reads a local video's width, height, duration and rotation through MediaMetadataRetriever and
 * packs them into a VideoInfo with a derived ratio type. It returns null when the file fails
 * TPVideoUtil.isValidVideo, has a negative duration or has a non-positive size.
 */
package com.taobao.taopai.business.util;

import android.media.MediaMetadataRetriever;

import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.TPVideoUtil;

public class CompletionUtils {
    private static final String TAG = "CompletionUtils";

    public static VideoInfo readLocalVideoInfo(final String mLocalMediaPath) {

            if (!TPVideoUtil.isValidVideo(mLocalMediaPath)) {
                return null;
            }

            // These defaults act as sentinels: -1 duration and 0 size make the checks below reject
            // the file when that field could not be read.
            long durationMillis = -1;
            int width = 0;
            int height = 0;
            int rotation = 0;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mLocalMediaPath);
                // The reads run in order, and the first failure skips every later read. A missing
                // key gives a null that parseInt rejects, so a missing rotation keeps 0 while size
                // and duration survive.
                width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                durationMillis = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                Log.e(TAG, "doInBackground: local=" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (final Exception e) {
                Log.e(TAG, "", e);
            } finally {
                try {
                    // Released in finally so the retriever is freed even when parsing fails; its
                    // own errors are dropped.
                    mmr.release();
                } catch (Exception ignored) {
                }
            }

            // A zero duration passes this check.
            if (durationMillis < 0) { // 不支持的值
                Log.r(TAG, "Local video %s with duration=%d not in [%d, inf]", mLocalMediaPath, durationMillis, 0);
                return null;
            }
            if (width <= 0 || height <= 0) {
                Log.r(TAG, "Local video with size=%dx%d not support", width, height);
                return null;
            }

            // Each target ratio is matched within 0.023. For example, 1080x1920 gives 0.5625,
            // which is 9/16, and 1000x1020 gives about 0.980, which counts as square (2). A ratio
            // matching none of them, such as 4:3, keeps -1.
            double aspectRatio = 1.0 * width / height;
            int ratioType = -1;
            final double ACCEPTABLE_ERROR = 0.023;
            if (Math.abs(aspectRatio - 1) < ACCEPTABLE_ERROR) {
                ratioType = 2; // 1:1
            } else if (Math.abs(aspectRatio - 9.0 / 16) < ACCEPTABLE_ERROR) {
                // Rotation 90 or 270 swaps types 1 and 4, so the stored pixel shape is read as its
                // displayed shape. For example, 1080x1920 yields 1 at rotation 0 and 4 at rotation
                // 90.
                if (rotation == 90 || rotation == 270) {
                    ratioType = 4;
                } else {
                    ratioType = 1;
                }
            } else if (Math.abs(aspectRatio - 16.0 / 9) < ACCEPTABLE_ERROR) {
                if (rotation == 90 || rotation == 270) {
                    ratioType = 1;
                } else {
                    ratioType = 4;
                }
            }

            VideoInfo videoInfo = new VideoInfo(mLocalMediaPath);
            videoInfo.setDuration(durationMillis);
            videoInfo.setWidth(width);
            videoInfo.setHeight(height);
            videoInfo.setRatioType(ratioType);
            videoInfo.setRotation(rotation);
            return videoInfo;

    }
}
