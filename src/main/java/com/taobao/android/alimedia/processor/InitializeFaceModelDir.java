/*
 * Copies a directory of app assets into a staging directory and then renames the staging directory
 * to the target, as a Runnable meant for a background executor. The staging step keeps a partly
 * copied set of files out of the target path.
 */
package com.taobao.android.alimedia.processor;

import android.content.res.AssetManager;
import android.util.Log;

import com.taobao.android.alimedia.ui.util.TPFileUtils;

import java.io.File;

public class InitializeFaceModelDir implements Runnable {
    private static final String TAG = "FaceModel";

    private final AssetManager assetManager;
    private final String assetPath;
    private final File targetDir;
    private final File tempDir;

    public InitializeFaceModelDir(AssetManager assetManager, String assetPath, File targetDir, File tempDir) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
        this.targetDir = targetDir;
        this.tempDir = tempDir;
    }

    private void copyModelFiles() throws Exception {
        // create temporary directory
        tempDir.mkdirs();

        TPFileUtils.copyAssets(assetManager, assetPath, tempDir);

        // rename temporary directory into final directory
        tempDir.renameTo(targetDir);
    }

    @Override
    public void run() {
        // Every failure, errors included, is logged and swallowed, so the caller is never told and
        // the target directory can stay absent.
        try {
            // copy model files
            copyModelFiles();
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
    }
}
