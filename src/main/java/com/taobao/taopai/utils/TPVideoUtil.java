package com.taobao.taopai.utils;

import android.text.TextUtils;

import java.io.File;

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
}
