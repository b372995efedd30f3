package com.taobao.taopai.workspace;

import android.content.Context;

import java.io.File;

/**
 * Where the media module keeps its files.
 */
public class DirectoryLayout {

    /**
     * A private working directory of the app for the named job; its files are the job's own.
     */
    public static File getWorkspaceDirectory(Context context, String name) {
        return new File(new File(context.getFilesDir(), "taopai-workspace"), name);
    }

    /**
     * A cache directory of the app for the named kind of file; the system may clear it.
     */
    public static File getCacheDirectory(Context context, String name) {
        return new File(new File(context.getCacheDir(), "taopai-cache"), name);
    }

    /**
     * The app's own folder on external storage for the named kind of file (the files folder when
     * there is none); it is not made here.
     */
    public static File getDirectory(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(new File(base, "taopai"), name);
    }
}
