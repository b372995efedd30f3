/*
 * Describes one video by its file path and an optional media-store id. It also carries the video's
 * size, rotation, duration and time, a display order, a selection flag and an inPoint/outPoint
 * trim window. equals and hashCode use only the path, while compareTo uses only sequence, so two
 * entries can sort as equal yet differ under equals. The display size swaps width and height for
 * 90 and 270 degree rotations. Content URIs are built by appending videoId to the external video
 * collection.
 */
package com.taobao.taopai.business.record.model;

import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.utils.NormalUtil;

import java.io.File;
import java.io.Serializable;

public class VideoInfo implements Serializable, Comparable<VideoInfo> {

    /**
     * outPoint starts at this same value when no other value has been set.
     */
    public static final long OUT_POINT_AUTO = Long.MAX_VALUE;

    private String path;
    private int sequence;//显示顺序
    public boolean checked = false;//选中标记
    public int defaultindex;
    public String type;

    public long inPoint = 0;
    public long outPoint = Long.MAX_VALUE;

    public long videoId;
    private int ratioType;
    @Nullable
    public int[] cropRect;

    private long time;
    private int height, width;
    private long duration;
    private int rotation;

    public VideoInfo(String path) {
        this.path = path;
    }


    @Override
    public int compareTo(@NonNull VideoInfo another) {
        // Subtraction orders entries ascending by sequence; for example, 2 compared with 5 gives
        // -3, so the first entry sorts before the second.
        return sequence - another.sequence;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (o instanceof VideoInfo) {
            VideoInfo videoInfo = (VideoInfo) o;
            // Two entries with the same path are equal regardless of id, trim, sequence or checked
            // state, which matches hashCode.
            return path.equals(videoInfo.path);
        }
        // Reaching this line means o is neither this nor a VideoInfo, so Object.equals returns
        // false.
        return super.equals(o);
    }

    public Uri getContentUri() {
        // A videoId of 0 is treated as having no media-store entry and yields null. An id of 42
        // yields the external video content URI with 42 appended.
        if (videoId != 0) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(videoId)).build();
        }
        return null;
    }

    public int getDisplayHeight() {
        // Only exact 90 and 270 swap the axes. For example, a 1920x1080 stored frame with rotation
        // 90 reports a display height of 1920. Values such as -90 or 450 fall to the default case.
        switch (rotation) {
            case 90:
            case 270:
                return width;
            default:
                return height;
        }
    }

    public int getDisplayWidth() {
        switch (rotation) {
            case 90:
            case 270:
                return height;
            default:
                return width;
        }
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    @Deprecated
    public String getPath() {
        return path;
    }

    public int getRatioType() {
        return ratioType;
    }

    public int getRotation() {
        return rotation;
    }

    public int getSequence() {
        return sequence;
    }

    public long getTime() {
        return time;
    }

    @Deprecated
    public Uri getUri() {
        // Unlike getContentUri, this builds a content URI even when videoId is 0.
        if (NormalUtil.preferContentUri()) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(videoId)).build();
        } else {
            File file = new File(path);
            return Uri.fromFile(file);
        }
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRatioType(int ratioType) {
        this.ratioType = ratioType;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "VideoInfo [path=" + path + ", sequence=" + sequence + "]";
    }

}
