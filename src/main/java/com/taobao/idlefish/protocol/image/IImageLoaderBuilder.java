/*
 * Defines a fluent image-load request. Each configuration method returns the builder so that calls
 * can be chained. A chain ends with fetch, cancelableFetch, or into(ImageView), and those three
 * return no builder. The interface extends Serializable, and the listener, interceptor and
 * cache-miss types it accepts are also Serializable.
 */
package com.taobao.idlefish.protocol.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.Serializable;

public interface IImageLoaderBuilder extends Serializable {

    IImageLoaderBuilder onlyCache(boolean onlyCache);

    IImageLoaderBuilder placeHolder(@DrawableRes int resId);

    IImageLoaderBuilder placeHolder(Drawable drawable);

    IImageLoaderBuilder signature(String signature);

    IImageLoaderBuilder scaleType(ScaleType status);

    /**
     * Both overloads set resizing; this one takes a ResizeOption, and the next one takes a
     * predefined ImageSize.
     */
    IImageLoaderBuilder resizeOption(ResizeOption option);

    IImageLoaderBuilder resizeOption(ImageSize imageSize);

    IImageLoaderBuilder blurProcess(int radius);

    IImageLoaderBuilder blur(boolean blur);

    IImageLoaderBuilder gifAutoPlayTime(int time);

    IImageLoaderBuilder forceAnimationToBeStatic(boolean forceable);

    IImageLoaderBuilder clickListener(OnClickListener onClickListener);

    /**
     * Takes the no-op ImageLoaderListener class, so callers override only the callbacks they need.
     */
    IImageLoaderBuilder listener(ImageLoaderListener listener);

    IImageLoaderBuilder memCacheMissListener(ImageMemCacheMissListener memCacheMissListener);

    IImageLoaderBuilder interceptor(ImageLoaderInterceptor interceptor);

    IImageLoaderBuilder skipMemCache(boolean value);

    IImageLoaderBuilder loadWhenIdle(boolean value);

    IImageLoaderBuilder idleTimeout(long value);

    IImageLoaderBuilder originImg(boolean value);

    void fetch();

    /**
     * May return null, so callers must check the result before calling cancel on it.
     */
    @Nullable
    ICancelable cancelableFetch();

    /**
     * Terminates the chain by binding the loaded result to the given ImageView.
     */
    void into(ImageView view);

    IImageLoaderBuilder roundCornered(RoundCornerdConfig roundCornerdConfig);

    IImageLoaderBuilder roundAsCircle(boolean asCircle);

    IImageLoaderBuilder isGif(boolean isGif);

    IImageLoaderBuilder crossFade(boolean crossFade);

    IImageLoaderBuilder autoPlaceholder(boolean autoPlaceholder);

    IImageLoaderBuilder placeholderScaleType(ScaleType status);

    IImageLoaderBuilder autoAdjustIconSize(boolean autoAdjust);

    /**
     * Takes the same ImageSize enum as the resizeOption overload above.
     */
    IImageLoaderBuilder imageSize(ImageSize imageSize);

}
