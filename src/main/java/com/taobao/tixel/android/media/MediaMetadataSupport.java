/*
 * Static helpers that read numeric metadata and frames from media files with Android's
 * MediaMetadataRetriever. Methods taking a path or DataLocator create their own retriever, set its
 * source and release it in finally. Methods taking a retriever only read from one the caller owns
 * and must release; the read* ones also set its source first. Raw metadata strings go through the
 * boxed-type parse methods, so a missing key or non-numeric text throws, and the OrDefault
 * variants turn that failure into a fallback. Frames are fetched by millisecond timestamp and
 * shrunk to a bounding box by scaleBitmap.
 */
package com.taobao.tixel.android.media;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.taobao.tixel.media.DataLocator;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 提供从音频，视频媒体中获取元数据信息的能力
 */
public class MediaMetadataSupport {
    /**
     * Returns the duration in milliseconds; release runs even when setDataSource or parsing
     * throws.
     */
    public static long getDuration(String path) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            return readDuration(retriever, path);
        } finally {
            retriever.release();
        }
    }

    /**
     * extractMetadata returns null for an absent key, which makes Float.parseFloat throw
     * NullPointerException; text that is not a number throws NumberFormatException.
     */
    public static float extractFloatMetadata(MediaMetadataRetriever retriever, int key) throws Exception {
        String str = retriever.extractMetadata(key);
        return Float.parseFloat(str);
    }

    /**
     * A null value or non-integer text such as "29.97" throws NumberFormatException.
     */
    public static int extractIntMetadata(MediaMetadataRetriever retriever, int key) throws Exception {
        String str = retriever.extractMetadata(key);
        return Integer.parseInt(str);
    }

    /**
     * Replaces any source the caller's retriever already had; the caller still releases the
     * retriever.
     */
    private static int readWidth(MediaMetadataRetriever retriever, String path) throws Exception {
        retriever.setDataSource(path);
        return extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static long extractDuration(MediaMetadataRetriever retriever) throws Exception {
        return extractLongMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    public static long extractLongMetadata(MediaMetadataRetriever retriever, int key) throws Exception {
        String str = retriever.extractMetadata(key);
        return Long.parseLong(str);
    }

    /**
     * Sets the source on the caller's retriever, so it can be queried again afterwards and must be
     * released by the caller.
     */
    public static long readDuration(MediaMetadataRetriever retriever, String path) throws Exception {
        retriever.setDataSource(path);
        return extractDuration(retriever);
    }

    /**
     * The cast accepts only DefaultDataLocator; another DataLocator type throws
     * ClassCastException, which the OrDefault variant below turns into its fallback.
     */
    public static long extractLongMetadata(DataLocator locator, int key) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            MediaInterop.setRetrieverSource(retriever, (DefaultDataLocator) locator);
            return extractLongMetadata(retriever, key);
        } finally {
            retriever.release();
        }
    }

    /**
     * Catches Exception, so an Error still propagates, unlike the retriever-based OrDefault
     * methods, which catch Throwable.
     */
    public static long extractLongMetadataOrDefault(DataLocator locator, int key, long defaultValue) {
        long data;
        try {
            data = extractLongMetadata(locator, key);
        } catch (Exception exception) {
            data = defaultValue;
        }
        return data;
    }

    public static long extractDurationOrDefault(DataLocator locator, long defaultValue) {
        return extractLongMetadataOrDefault(locator, MediaMetadataRetriever.METADATA_KEY_DURATION, defaultValue);
    }

    /**
     * OPTION_CLOSEST_SYNC returns the sync frame nearest the requested time, so the image may come
     * from slightly before or after it.
     */
    public static Bitmap extractFrame(String path, long timestamp, int boundingBox) throws Exception {
        return extractFrame(path, timestamp, boundingBox, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    public static Bitmap extractFrame(String path, long timestamp, int boundingBox, int options) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // timestamp is in milliseconds and getFrameAtTime wants microseconds, so 1500 ms
            // becomes 1,500,000; a null frame passes through scaleBitmap unchanged.
            return scaleBitmap(retriever.getFrameAtTime(timestamp * 1000, options), boundingBox);
        } finally {
            retriever.release();
        }
    }

    public static int getWidth(String path) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            return readWidth(retriever, path);
        } finally {
            retriever.release();
        }
    }

    public static int getVideoWidth(String path) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            return readVideoWidth(retriever, path);
        } finally {
            retriever.release();
        }
    }

    public static float extractFloatMetadataOrDefault(MediaMetadataRetriever retriever, int key, float defaultValue) {
        float value;
        try {
            value = extractFloatMetadata(retriever, key);
        } catch (Throwable throwable) {
            value = defaultValue;
        }
        return value;
    }

    public static int extractIntMetadataOrDefault(MediaMetadataRetriever retriever, int key, int defaultValue) {
        int value;
        try {
            value = extractIntMetadata(retriever, key);
        } catch (Throwable throwable) {
            value = defaultValue;
        }
        return value;
    }

    private static int readVideoWidth(MediaMetadataRetriever retriever, String path) throws Exception {
        retriever.setDataSource(path);
        return extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static long extractLongMetadataOrDefault(MediaMetadataRetriever retriever, int key, long defaultValue) {
        long value;
        try {
            value = extractLongMetadata(retriever, key);
        } catch (Throwable throwable) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Each metadata field falls back to 0 when absent or unparsable, while a setDataSource failure
     * propagates after the retriever is released. File.length returns 0 for a missing file rather
     * than throwing.
     */
    public static MediaFormat extractMediaFormat(String path) throws Throwable {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MediaFormat mediaFormat = new MediaFormat();
        try {
            mediaFormat.setLong("tp-file-length", new File(path).length());
            retriever.setDataSource(path);
            long duration = extractLongMetadataOrDefault(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION, 0);
            // The retriever reports milliseconds while MediaFormat's duration is in microseconds:
            // 2500 ms is stored as 2,500,000.
            mediaFormat.setLong(MediaFormat.KEY_DURATION, TimeUnit.MILLISECONDS.toMicros(duration));
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, extractIntMetadataOrDefault(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE, 0));
            mediaFormat.setInteger(MediaFormat.KEY_WIDTH, extractIntMetadataOrDefault(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0));
            mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, extractIntMetadataOrDefault(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0));
            mediaFormat.setFloat(MediaFormat.KEY_FRAME_RATE, extractFloatMetadataOrDefault(retriever, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, 0));
        } finally {
            retriever.release();
        }

        return mediaFormat;
    }

    /**
     * The has-audio key is present only when the file has audio, so a non-null value alone decides
     * the result.
     */
    public static boolean hasAudio(String path) throws Exception {
        return extractMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;
    }

    /**
     * Any exception from opening the file or parsing the duration yields defaultValue.
     */
    public static long getDurationOrDefault(String path, long defaultValue) {
        try {
            return getDuration(path);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns the raw string, or null when the key is absent.
     */
    public static String extractMetadata(String path, int key) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } finally {
            retriever.release();
        }
    }

    public static int getWidthOrDefault(String path, int defaultValue) {
        try {
            return getWidth(path);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getVideoWidthOrDefault(String path, int defaultValue) {
        try {
            return getVideoWidth(path);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Shrinks src so its longest side equals boundingBox, keeping the aspect ratio, and never
     * enlarges it. src itself is returned when it is null, when boundingBox is zero or negative,
     * or when it already fits.
     */
    public static Bitmap scaleBitmap(Bitmap src, int boundingBox) {
        if (src != null && 0 < boundingBox) {
            int srcWidth = src.getWidth();
            int srcHeigh = src.getHeight();
            int longestSide = Math.max(srcWidth, srcHeigh);
            if (boundingBox < longestSide) {
                // For 1920x1080 with boundingBox 960, scale is 0.5 and the result is 960x540; each
                // side is rounded to the nearest pixel.
                float scale = ((float) boundingBox) / longestSide;
                return Bitmap.createScaledBitmap(src, Math.round(srcWidth * scale), Math.round(srcHeigh * scale), true);
            }
        }
        return src;
    }
}
