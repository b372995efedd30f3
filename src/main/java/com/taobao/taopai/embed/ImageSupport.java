/*
 * Static helpers that forward image loading, thumbnail URI lookups and ImageView binding to the
 * shared TPAdapterInstance.imageAdapter. The convenience overloads (setImageUri, setImageUrl,
 * loadImageBitmap) all end in setImage or getImageBitmap with null options. createImageAdapter
 * builds an adapter that a caller can install. None of the forwarding methods check for a null
 * adapter, so one must be installed before they are called, or they throw NullPointerException.
 */
package com.taobao.taopai.embed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.taobao.ntaopai.TPImgAdapterImpl;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.common.ITPImageAdapter;
import com.taobao.taopai.common.TPAdapterInstance;

import io.reactivex.Single;

import java.io.File;

public class ImageSupport {

    /**
     * 使用默认的缩略图尺寸
     */
    @NonNull
    public static Uri getDefaultImageThumbnailUri(@NonNull Context context, long imageId) {
        // Uses MediaStore's MINI_KIND thumbnail size as the default.
        return getImageThumbnailUri(context, imageId, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    @Nullable
    public static ITPImageAdapter createImageAdapter() {
        // Catching Throwable also catches errors raised while loading or linking the
        // implementation class. The caller then gets null and has to handle having no adapter.
        try {
            return new TPImgAdapterImpl();
        } catch (Throwable e) {

        }
        return null;
    }

    public static void setImageUri(ImageView target, @Nullable Uri imageUri) {
        // A null Uri is passed on as a null string rather than as the text "null".
        String uri = imageUri == null ? null : imageUri.toString();
        setImage(target, uri, null);
    }

    public static void setImageFile(ImageView target, File mNaturalIcon) {
        // Throws NullPointerException if the file is null, because getAbsolutePath is called on it
        // directly.
        setImagePath(target, mNaturalIcon.getAbsolutePath());
    }

    public static void setImage(ImageView target, String url, @Nullable ImageOptions options) {
        TPAdapterInstance.imageAdapter.setImage(target, url, options);
    }

    @NonNull
    public static Uri getDefaultVideoThumbnailUri(@NonNull Context context, long videoId) {
        return getVideoThumbnailUri(context, videoId, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    public static Single<BitmapDrawable> getImageBitmap(String uri, @Nullable ImageOptions options) {
        // Returns the adapter's Single as it is. Nothing in this method subscribes to it.
        return TPAdapterInstance.imageAdapter.getImageBitmap(uri, options);
    }

    @NonNull
    public static Uri getImageThumbnailUri(@NonNull Context context, long imageId, int kind) {
        return TPAdapterInstance.imageAdapter.getImageThumbnailUri(context, imageId, kind);
    }

    @NonNull
    public static Uri getVideoThumbnailUri(@NonNull Context context, long videoId, int kind) {
        return TPAdapterInstance.imageAdapter.getVideoThumbnailUri(context, videoId, kind);
    }

    public static Single<BitmapDrawable> loadImageBitmap(String uri) {
        return getImageBitmap(uri, null);
    }

    public static void setImageOptions(ImageView target, ImageOptions options) {
        TPAdapterInstance.imageAdapter.setImageOptions(target, options);
    }

    public static void setImagePath(ImageView target, String uri) {
        TPAdapterInstance.imageAdapter.setImagePath(target, uri);
    }

    public static void setImageResource(ImageView target, int resId) {
        TPAdapterInstance.imageAdapter.setImageResource(target, resId);
    }

    public static void setImageUrl(ImageView target, String url) {
        setImage(target, url, null);
    }
}
