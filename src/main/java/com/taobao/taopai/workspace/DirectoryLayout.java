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
}
