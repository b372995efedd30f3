/*
 * Implements the media library's image adapter with plain BitmapFactory decoding and RxJava
 * threading. setImage shows the placeholder and tags the view with the url. It then decodes
 * through load on the io scheduler and sets the bitmap on the main thread only if the tag still
 * matches. getImageBitmap returns the same load wrapped as a drawable for the caller to subscribe
 * to. load reads each source twice, first for its bounds and then at a power-of-two sample size,
 * and open picks the stream from the url's scheme.
 */
package com.taobao.ntaopai;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.common.ITPImageAdapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The media pages' image loading: files, content and resource URIs and web URLs are decoded off
 * the main thread (bounded by the options' maximum size) and set on the view.
 */
public class TPImgAdapterImpl implements ITPImageAdapter {

    @Override
    public void setImage(final ImageView target, String url, ImageOptions options) {
        // The placeholder is shown before the empty-url check, so an empty url leaves it in place;
        // with no placeholder the view keeps whatever it showed.
        if (options != null && options.placeholderResId != 0) {
            target.setImageResource(options.placeholderResId);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The tag marks the latest request, which the callback compares against before setting the
        // bitmap.
        target.setTag(url);
        final String requested = url;
        load(target.getContext(), url, options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // A view reused for another url keeps the later request's image.
                    if (requested.equals(target.getTag())) {
                        target.setImageBitmap(bitmap);
                    }
                }, error -> {
                });
    }

    @Override
    public void setImagePath(ImageView target, String path) {
        // No options means no downsampling, so the image is decoded at full size.
        setImage(target, path, null);
    }

    @Override
    public void setImageResource(ImageView target, int resId) {
        target.setImageResource(resId);
    }

    @Override
    public void setImageOptions(ImageView target, ImageOptions options) {
        // Only the placeholder is applied here; size limits take effect only through setImage or
        // getImageBitmap.
        if (options != null && options.placeholderResId != 0) {
            target.setImageResource(options.placeholderResId);
        }
    }

    @Override
    public Single<BitmapDrawable> getImageBitmap(String uri, ImageOptions options) {
        // Nothing runs until the caller subscribes, and no scheduler is set here, so decoding
        // happens on the subscribing thread unless the caller adds subscribeOn.
        return load(XModuleCenter.getApplication(), uri, options).map(bitmap -> new BitmapDrawable(bitmap));
    }

    @Override
    public Uri getImageThumbnailUri(Context context, long imageId, int kind) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
    }

    @Override
    public Uri getVideoThumbnailUri(Context context, long videoId, int kind) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
    }

    private static Single<Bitmap> load(final Context context, final String url, final ImageOptions options) {
        return Single.fromCallable(() -> {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // A bounds-only decode reads outWidth and outHeight from the header without allocating
            // pixels.
            bounds.inJustDecodeBounds = true;
            // The stream is opened twice because the first decode consumes it; for a web URL this
            // means two downloads.
            try (InputStream in = open(context, url)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = 1;
            // the editor's export draws its layers straight onto the loaded bitmap
            decode.inMutable = true;
            // The limit per side is the larger of that side's maximum and size; a zero on either
            // side skips downsampling.
            int maxWidth = options == null ? 0 : Math.max(options.maxWidth, options.size);
            int maxHeight = options == null ? 0 : Math.max(options.maxHeight, options.size);
            // The sample size doubles while halving once more would still leave either side at or
            // above its limit. For a 4000x3000 image with limit 1000, the size goes from 1 to 2
            // (4000/2=2000), then to 4 (4000/4=1000), and stops at 4 (4000/8=500, 3000/8=375),
            // decoding 1000x750.
            while (maxWidth > 0 && maxHeight > 0
                    && (bounds.outWidth / (decode.inSampleSize * 2) >= maxWidth
                    || bounds.outHeight / (decode.inSampleSize * 2) >= maxHeight)) {
                decode.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = open(context, url)) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            }
            // decodeStream returns null for data it cannot decode. Throwing sends that case to the
            // error path, where setImage leaves the view as it was.
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            return bitmap;
        });
    }

    private static InputStream open(Context context, String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A url with no scheme, such as /sdcard/a.jpg, is read as a plain file path.
        if (scheme == null) {
            return new FileInputStream(url);
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return new URL(url).openStream();
        }
        if ("file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        // Remaining schemes, such as content and android.resource, need a ContentResolver, so a
        // null context fails here with an IOException.
        if (context == null) {
            throw new IOException("no context to open " + url);
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
