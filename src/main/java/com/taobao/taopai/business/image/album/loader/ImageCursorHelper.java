/*
 * Loads the images of one album, or of all albums, through ImageCursorLoader and hands them to a
 * LoaderCallback as MediaImage lists, optionally capped at a maximum count. loadImages starts the
 * loader with a bundle whose "ALBUM" parcelable picks the bucket, and onCreateLoader records that
 * bucket id. restart switches buckets and skips a reload of the same one. filterExistingImages is
 * a separate pass that drops images whose content can no longer be opened.
 */
package com.taobao.taopai.business.image.album.loader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.taobao.taopai.business.image.album.entities.MediaAlbums;
import com.taobao.taopai.business.image.edit.entities.MediaImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageCursorHelper implements LoaderManager.LoaderCallbacks<Cursor>{

	public static final int IMAGE_LOADER_ID = 201;

	public static final int IMAGE_SIZE_NO_LIMIT = -1;
	/**
	 * IMAGE_SIZE_NO_LIMIT disables the cap; any other value is the maximum number of images
	 * delivered per load.
	 */
	private int mMaxImageSize = IMAGE_SIZE_NO_LIMIT;
	
	private static final String TAG = "ImageCursor";
	private WeakReference<Activity> mWeakActivity;
	private LoaderCallback mCallback;
	private LoaderManager mLoaderManager;
	private String mBucketId;

	public interface LoaderCallback {

		void onLoadFinished(List<MediaImage> mediaImages);

		void onLoaderReset();
	}

	public ImageCursorHelper(FragmentActivity activity, LoaderCallback callback) {
		this.mWeakActivity = new WeakReference<Activity>(activity);
		this.mCallback = callback;
		this.mLoaderManager = activity.getSupportLoaderManager();
	}

	public void startLoader(Bundle bundle, int loaderId) {
		mLoaderManager.initLoader(loaderId, bundle, this);
	}

	public void deliverResult(Loader<Cursor> loader, Cursor data) {
		Activity activity = this.mWeakActivity.get();
		if (null == activity) {
			return;
		}

		if (null == data) {
			return;
		}

		// The loader may hand over a cursor that was already read, so it is rewound before each
		// pass.
		data.moveToPosition(-1);
		List<MediaImage> images = new ArrayList<MediaImage>();
		int index = 0;
		// With a cap of 3, the images at index 0, 1 and 2 are added and the loop stops when index
		// reaches 3.
		while (data.moveToNext() && !isOverLimit(index)) {
			MediaImage mediaImage = MediaImage.fromCursor(data);
			images.add(mediaImage);
			index++;
		}
		// destroyLoader clears the callback, so a result arriving after it is dropped.
		if (null != mCallback) {
			mCallback.onLoadFinished(images);
		}
	}

    /**
     * 过滤图片不存在的的情况，比如下载的文件因为手机删除导致MediaStore中仍然还会索引过，那么会导致 数据库中查询该图片，
     * 但是整个图片又是不存在的。
     */
	public List<MediaImage> filterExistingImages(Context context, List<MediaImage> images) {
		// Without a context the list is returned unchanged; otherwise each load path is parsed as
		// a URI and opened for reading, and a null descriptor or a FileNotFoundException removes
		// the image from the given list itself, which is also what is returned.
		if (null == context) {
			return images;
		}

		ContentResolver contentResolver = context.getContentResolver();
		Iterator<MediaImage> iterator = images.iterator();
		while (iterator.hasNext()) {
			MediaImage mediaImage = iterator.next();
            try {
                Uri uri = Uri.parse(mediaImage.getLoadPath());
                AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(uri, "r");
                if (afd == null) {
                    /*文件描述符不存在，则进行文件过滤*/
                    iterator.remove();
                } else {
                    try {
                        // The descriptor only serves to prove the content opens, and close
                        // failures are ignored.
                        afd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (FileNotFoundException e) {
                iterator.remove();
            }
		}
		return images;
	}

	public void destroyLoader(int loaderId){
        mLoaderManager.destroyLoader(loaderId);
        mCallback = null;
    }

    public void destory() {
        destroyLoader(IMAGE_LOADER_ID);
    }

	public void setMaxImageSize(int maxImageSize){
		this.mMaxImageSize = maxImageSize;
	}

	private boolean isOverLimit(int index) {
		if (mMaxImageSize == IMAGE_SIZE_NO_LIMIT){
			return false;
		}

		if (index >= mMaxImageSize) {
			return true;
		}

		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        mBucketId = getBucketId(args);
		return ImageCursorLoader.createLoader(this.mWeakActivity.get(), mBucketId);
	}

	/**
	 * A missing bundle or a missing "ALBUM" entry means all buckets.
	 */
	private String getBucketId(Bundle args) {
		if (null == args) {
			return MediaAlbums.All_BUCKET_ID;
		}

		MediaAlbums album = args.getParcelable("ALBUM");
		if (album == null) {
			return MediaAlbums.All_BUCKET_ID;
		}

		return album.getBucketId();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		deliverResult(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Activity activity = this.mWeakActivity.get();
		if (null == activity) {
			return;
		}
		mCallback.onLoaderReset();
	}

	public void restart(Bundle bundle){
		String bucketId = getBucketId(bundle);
		// The same bucket as the running query, compared ignoring case, needs no reload.
		if (!TextUtils.isEmpty(bucketId)
                && bucketId.equalsIgnoreCase(mBucketId)) {
			/*同一目录不生效*/
            return;
        }
		// Works only after loadImages has created the loader under IMAGE_LOADER_ID. The new filter
		// is applied to that loader, and restartLoader then reloads, calling onCreateLoader, which
		// records the new bucket id.
		ImageCursorLoader loader = (ImageCursorLoader) mLoaderManager.<Cursor>getLoader(IMAGE_LOADER_ID);
		loader.applyBucketFilter(bucketId);
		mLoaderManager.restartLoader(IMAGE_LOADER_ID, bundle, this);
	}

	public void loadImages(Bundle args){
		startLoader(args, IMAGE_LOADER_ID);
	}

}
