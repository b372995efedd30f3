/*
 * Runs the album cursor loader under the activity's LoaderManager and forwards its results to one
 * LoaderCallback. setCallback must come first, because it stores the callback and starts the
 * loader, and the forwarding methods call the callback without a null check. destory stops the
 * loader and drops the callback.
 */
package com.taobao.taopai.business.image.album.loader;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;

public class AlbumLoaderHelper implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int LOADER_ID = 1;
    /**
     * Held weakly, so results and resets are dropped once the activity is gone; the constructor
     * dereferences it at once, so it needs a live activity.
     */
    private WeakReference<FragmentActivity> mWeakActivity;
    private LoaderManager mLoaderManager;
    private LoaderCallback mCallback;
    public interface LoaderCallback{

        void onLoadFinished(Cursor data);

        void onLoaderReset();
    }

    public AlbumLoaderHelper(FragmentActivity activity) {
        this.mWeakActivity = new WeakReference<FragmentActivity>(activity);
        mLoaderManager = this.mWeakActivity.get().getSupportLoaderManager();
    }

    public void deliverResult(Loader<Cursor> loader, Cursor data) {
    	FragmentActivity activity = mWeakActivity.get();
    	if (null == activity) {
    		return;
    	}
    	mCallback.onLoadFinished(data);
    }

    public void setCallback(LoaderCallback callback) {
        this.mCallback = callback;
        // initLoader reuses an existing loader with this id, so repeated calls keep one loader and
        // redeliver its last cursor.
        mLoaderManager.initLoader(LOADER_ID, null, this);
    }

    public void destory() {
        mLoaderManager.destroyLoader(LOADER_ID);
        mCallback = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AlbumCursorLoader(this.mWeakActivity.get());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        deliverResult(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	FragmentActivity activity = this.mWeakActivity.get();
    	if (null == activity) {
    		return;
    	}
        mCallback.onLoaderReset();
    }
}
