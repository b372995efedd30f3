/*
 * Lists the device's videos from MediaStore, newest first, on a background thread. scanVideos
 * queries ids, paths, sizes, dates, durations and dimensions ordered by DATE_ADDED and stores the
 * column indexes in fields. It then walks the cursor from the last row back, handing each row to
 * readVideoRow. readVideoRow drops rows with no size or with a duration outside [minDuration,
 * maxDuration], and publishes each kept video as progress, so updateVideos sees it before the full
 * list returns. The walk stops at the limit, on cancel or when a row cannot be read. fillMetadata
 * is a separate static step that adds rotation and ratio type to one VideoInfo.
 */
package com.taobao.taopai.business.record.videopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.taobao.taopai.android.content.ContentSupport;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.logging.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LocalVideoScanner extends AsyncTask<Void, VideoInfo, List<VideoInfo>>
{
    private static final String TAG = "Local";
    private static final String MIME_MP4 = "video/mp4";
    private TimeComparator timeComparator = new TimeComparator();
    private Context context;
    /**
     * Counts the videos kept in the current scan; it is reset to 0 when each scan starts and is
     * compared with limit.
     */
    private int addedCount;
    /**
     * Bounds in the units of the MediaStore DURATION column; the defaults accept any non-negative
     * duration.
     */
    private long minDuration;
    private long maxDuration = Long.MAX_VALUE;
    private int limit = Integer.MAX_VALUE;

    /**
     * scanVideos sets these column indexes before any row is read, and readVideoRow relies on
     * them.
     */
    int dataColumn;
    int mimeTypeColumn;
    int idColumn;
    int sizeColumn;
    int titleColumn;
    ContentResolver mContentResolver;

    public LocalVideoScanner(Context context) {
        this.context = context;
    }

    /**
     * Returns 1 when the row cannot be read or the task is cancelled, which ends the walk.
     * Otherwise it returns 0, whether or not the video was kept.
     */
    private int readVideoRow(List<VideoInfo> videoInfos, Cursor cursor) {
        VideoInfo videoInfo;
        int ret = 0;
        String filePath;
        try {
            filePath = cursor.getString(dataColumn);
        } catch (CursorIndexOutOfBoundsException ignored) {
            // An empty cursor lands here: moveToLast fails, so reading the first row throws.
            return 1;
        }
        if (isCancelled()) {
            return 1;
        }
        String mimeType = cursor.getString(mimeTypeColumn);
        long id = cursor.getLong(idColumn);

        long size = cursor.getLong(sizeColumn);
        // Rows with a zero size are skipped and do not count toward the limit.
        if (size <= 0) {
            Log.r(TAG, "Local video: %s with size=%d not support", filePath, size);
            return ret;
        }

        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
        if (duration >= minDuration && duration <= maxDuration) {
            long time = 0;
            int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
            if (dateColumn >= 0) {
                time = cursor.getLong(dateColumn);
            }

            videoInfo = new VideoInfo(filePath);
            videoInfo.videoId = id;
            videoInfo.setTime(time);
            videoInfo.setDuration(duration);
            videoInfo.setWidth(width);
            videoInfo.setHeight(height);
            // Publishing before adding lets updateVideos show each video on the main thread while
            // the scan continues.
            publishProgress(videoInfo);
            videoInfos.add(videoInfo);

            addedCount++;
        } else {
            Log.r(TAG, "Local video %s with duration=%d not in [%d, %d]", filePath, duration, minDuration, maxDuration);
        }
        return ret;
    }

    /**
     * Reads the rotation from the file and derives the ratio type from the width and height
     * already in videoInfo. If the file cannot be read, rotation stays 0. A zero height gives a
     * non-finite ratio and type -1. For example, 1080x1920 at rotation 90 gives 0.5625 and type 4.
     */
    public static void fillMetadata(VideoInfo videoInfo) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        int rotation = 0;
        try {
            metadataRetriever.setDataSource(videoInfo.getPath());
            rotation = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                // do nothing
            }
        }

        double multi = videoInfo.getWidth() * 1.0 / videoInfo.getHeight();
        int ratioType = -1;
        if (Math.abs(multi - 1) < 0.023) {
            ratioType = 2;
        } else if (Math.abs(multi - 9.0 / 16) < 0.023) {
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
        videoInfo.setRotation(rotation);
        videoInfo.setRatioType(ratioType);
    }

    private boolean reachedLimit() {
        return getAddedCount() >= limit;
    }

    boolean orangeEnabled;

    protected List<VideoInfo> scanVideos(Void... params) {
        ArrayList<VideoInfo> videoInfos = new ArrayList<>();
        mContentResolver = context.getContentResolver();
        orangeEnabled = OrangeUtil.isOrangeEnabled();
        Cursor cursor = ContentSupport.query(
        mContentResolver,
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        new String[]{
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.WIDTH,
                MediaStore.Video.VideoColumns.HEIGHT,
        }, null, null, MediaStore.Video.Media.DATE_ADDED);
        if (cursor == null) {
            return videoInfos;
        }
        dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
        mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
        idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
        sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
        titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE);
        addedCount = 0;
        // The query sorts oldest first, so starting at the last row and moving back yields newest
        // first.
        cursor.moveToLast();
        // With a limit of 0, no row is read at all.
        if (!reachedLimit()) {
            readVideoRow(videoInfos, cursor);
        }
        // newest first: walk the cursor backwards
        while (cursor.moveToPrevious() && !reachedLimit()) {
            if (readVideoRow(videoInfos, cursor) == 0) {
                continue;
            }
            if (readVideoRow(videoInfos, cursor) == 1) {
                break;
            }
        }
        cursor.close();
        return videoInfos;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    @Override
    protected void onProgressUpdate(VideoInfo... values) {
        updateVideos(values);
    }

    /**
     * Each video as soon as the scan finds it, on the main thread.
     */
    protected void updateVideos(VideoInfo... videos) {
    }

    @Override
    protected List<VideoInfo> doInBackground(Void[] params) {
        return scanVideos(params);
    }

    private class TimeComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTime((VideoInfo) o1, (VideoInfo) o2);
        }

        public int compareTime(VideoInfo v1, VideoInfo v2) {
            return (int) (v2.getTime() - v1.getTime());
        }
    }

    /**
     * A negative limit is clamped to 0, which makes the next scan return an empty list.
     */
    public void setLimit(int limit) {
        if (limit < 0) {
            limit = 0;
        }
        this.limit = limit;
    }

    public int getAddedCount() {
        return addedCount;
    }
}
