/*
 * Hosts implement the abstract loaders. The default setImage overloads convert their arguments to
 * ImageOptions and delegate to setImage(ImageView, String, ImageOptions), so that method alone
 * serves all three forms.
 */
package com.taobao.taopai.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.taobao.taopai.business.image.adaptive.image.ImageOptions;

import io.reactivex.Single;

/**
 * The image loading the media pages ask of their host.
 */
public interface ITPImageAdapter {

    void setImage(ImageView target, String url, ImageOptions options);

    default void setImage(String url, ImageView target) {
        setImage(target, url, null);
    }

    /**
     * With the older Options: its format is the placeholder drawable and its size the largest
     * size loaded.
     */
    default void setImage(String url, ImageView target, Options options) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        if (options != null) {
            // A format of zero sets no placeholder, and a null size leaves the size unset on the
            // builder.
            if (options.format != 0) {
                builder.setPlaceholderResId(options.format);
            }
            if (options.size != null) {
                builder.setMaxSizeCompat(options.size.width, options.size.height);
            }
        }
        // A builder is always built, so this passes non-null options even when the given options
        // are null, unlike the two-argument overload, which passes null.
        setImage(target, url, builder.build());
    }

    void setImagePath(ImageView target, String path);

    void setImageResource(ImageView target, int resId);

    void setImageOptions(ImageView target, ImageOptions options);

    Single<BitmapDrawable> getImageBitmap(String uri, ImageOptions options);

    Uri getImageThumbnailUri(Context context, long imageId, int kind);

    Uri getVideoThumbnailUri(Context context, long videoId, int kind);
}
