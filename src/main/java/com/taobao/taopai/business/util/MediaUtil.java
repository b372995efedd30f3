package com.taobao.taopai.business.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.taobao.taopai.logging.Log;
import com.taobao.tixel.android.media.MediaMetadataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Media file helpers of the business pages over MediaMetadataSupport; a file that can't be read
 * gives 0 or null instead of an exception.
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";

    public static MediaFormat getMediaFormat(String path) throws Throwable {
        return MediaMetadataSupport.extractMediaFormat(path);
    }

    /**
     * Duration in milliseconds, 0 when unknown.
     */
    public static long getVideoDuration(String path) {
        return MediaMetadataSupport.getDurationOrDefault(path, 0);
    }

    /**
     * The frame at timeMs (a negative time: any representative frame), scaled to fit maxSize
     * (not scaled when maxSize is not positive).
     */
    @Nullable
    public static Bitmap getVideoFrame(String path, long timeMs, int maxSize) {
        return getVideoFrame(path, timeMs, maxSize, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    @Nullable
    public static Bitmap getVideoFrame(String path, long timeMs, int maxSize, int option) {
        try {
            return MediaMetadataSupport.extractFrame(path, timeMs, maxSize, option);
        } catch (Exception e) {
            Log.e(TAG, "failed to get video frame: " + path, e);
            return null;
        }
    }

    @Nullable
    public static Bitmap getVideoFrame(Context context, Uri uri, long timeMs, int maxSize, int option) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, option);
            return frame == null ? null : MediaMetadataSupport.scaleBitmap(frame, maxSize);
        } catch (Exception e) {
            Log.e(TAG, "failed to get video frame: " + uri, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxLength) {
        return MediaMetadataSupport.scaleBitmap(bitmap, maxLength);
    }

    /**
     * Writes the bitmap as JPEG; false when there is no bitmap or the file can't be written.
     */
    public static boolean saveBitmap(File file, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "failed to save bitmap: " + file, e);
            return false;
        }
    }
}
