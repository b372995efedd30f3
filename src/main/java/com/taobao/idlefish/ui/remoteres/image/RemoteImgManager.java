package com.taobao.idlefish.ui.remoteres.image;

import android.content.Context;

import java.io.File;

/**
 * Keeps the folder that images downloaded at run time (instead of packed in the app) are cached in.
 */
public class RemoteImgManager {

    private static volatile RemoteImgManager instance;

    private File mCacheDir;

    public static RemoteImgManager getInstance() {
        if (instance == null) {
            synchronized (RemoteImgManager.class) {
                if (instance == null) {
                    instance = new RemoteImgManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        File dir = new File(context.getCacheDir(), "remoteImg");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mCacheDir = dir;
    }
}
