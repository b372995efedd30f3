package com.taobao.idlefish.ui.imageLoader.manager;

import com.taobao.idlefish.ui.imageLoader.impl.phenix.PhenixLoader;

/**
 * Holds the app's image loader: the one set from outside (staged start-up), else a PhenixLoader
 * made on first use.
 */
public class FishImageloaderManager {

    private static final FishImageloaderManager INSTANCE = new FishImageloaderManager();

    private PhenixLoader mLoader;

    public static FishImageloaderManager instance() {
        return INSTANCE;
    }

    public synchronized PhenixLoader getImageLoader() {
        if (mLoader == null) {
            mLoader = new PhenixLoader();
        }
        return mLoader;
    }

    public synchronized void setDefaultLoaderOuter(PhenixLoader loader) {
        mLoader = loader;
    }
}
