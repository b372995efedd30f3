package com.taobao.taopai.utils;

import android.text.TextUtils;

import com.taobao.tixel.android.media.MediaMetadataSupport;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Checks on video files.
 */
public class TPVideoUtil {

    /**
     * A video path is worth opening when it names an existing, non-empty file.
     */
    public static boolean isValidVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * The duration of the video at path in microseconds, 0 when it can't be read.
     */
    public static long getVideoDuration(String path) {
        return TimeUnit.MILLISECONDS.toMicros(MediaMetadataSupport.getDurationOrDefault(path, 0));
    }

    public static boolean isVideoValid(String path) {
        return isValidVideo(path);
    }

    /**
     * Whether the file at path lies in the folder dir.
     */
    public static boolean isVideoInDir(String dir, String path) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(path)) {
            return false;
        }
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return parent != null && parent.equals(new File(dir).getAbsoluteFile());
    }
}
