package com.taobao.taopai.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * The media module's folders in the app's private storage.
 */
public class TPFileUtils {

    public static final String DRAFT_DIR = "taopai_draft_v1";

    /**
     * The named folder under the app's files, made if missing.
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "taopai");
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the file at path; an empty path or a missing file is no error.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Where the media pages write the videos they produce.
     */
    public static File getOutputDir(Context context) {
        return getDirectory(context, "taopai_output");
    }

    /**
     * A file name ending: the time of the call, then the given extension (e.g. "_1700000000000.mp4").
     */
    public static String buildSuffix(String extension) {
        return "_" + System.currentTimeMillis() + extension;
    }
}
