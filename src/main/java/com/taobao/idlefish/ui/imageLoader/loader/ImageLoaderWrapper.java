/*
 * Collects the options for one image request as public fields through chained setters, each of
 * which stores its argument and returns this, then hands the whole wrapper to the loader that
 * FishImageloaderManager holds. fetch and cancelableFetch make the same load call with a null
 * view, and into passes the target view after attaching any click listener. resolvedSource lets an
 * interceptor replace the stored source. preload and clearCache go straight to the shared loader
 * and use none of the options except context.
 */
package com.taobao.idlefish.ui.imageLoader.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.taobao.idlefish.protocol.image.ICancelable;
import com.taobao.idlefish.protocol.image.IImageLoaderBuilder;
import com.taobao.idlefish.protocol.image.IImageSourceWrapper;
import com.taobao.idlefish.protocol.image.ImageLoaderInterceptor;
import com.taobao.idlefish.protocol.image.ImageLoaderListener;
import com.taobao.idlefish.protocol.image.ImageMemCacheMissListener;
import com.taobao.idlefish.protocol.image.ImagePreloadListener;
import com.taobao.idlefish.protocol.image.ImageSize;
import com.taobao.idlefish.protocol.image.ResizeOption;
import com.taobao.idlefish.protocol.image.RoundCornerdConfig;
import com.taobao.idlefish.protocol.image.Source;
import com.taobao.idlefish.ui.imageLoader.manager.FishImageloaderManager;

/**
 * One image request: the source and the options set on it, carried out by the app's loader when
 * fetch, cancelableFetch or into ends the chain.
 */
@SuppressWarnings("unchecked")
public class ImageLoaderWrapper<K> implements IImageSourceWrapper<K>, IImageLoaderBuilder {

    /**
     * Marked transient, like placeHolder and clickListener, so Java serialization of the wrapper
     * skips it. Only with sets it, so preload passes a null context unless with was called first.
     */
    public transient Context context;
    /**
     * Set by source(K) with a K but stored as Object, and read through resolvedSource when an
     * interceptor is present.
     */
    public Object source;
    public String userId;
    public boolean onlyCache;
    /**
     * Stays 0 unless placeHolder(int) is called. A drawable given to placeHolder(Drawable) is kept
     * separately in placeHolder.
     */
    public int placeHolderRes;
    public transient Drawable placeHolder;
    public String signature;
    public ScaleType scaleType;
    public ResizeOption resizeOption;
    /**
     * Both resizeOption(ImageSize) and imageSize write this field, so whichever is called last
     * wins.
     */
    public ImageSize imageSize;
    /**
     * Set by blurProcess, independently of the blur flag below.
     */
    public int blurRadius;
    public boolean blur;
    public int gifAutoPlayTime;
    public boolean forceStatic;
    public transient OnClickListener clickListener;
    public ImageLoaderListener listener;
    public ImageMemCacheMissListener memCacheMissListener;
    public ImageLoaderInterceptor interceptor;
    public boolean skipMemCache;
    public boolean loadWhenIdle;
    public long idleTimeout;
    public boolean originImg;
    public RoundCornerdConfig roundCornerdConfig;
    public boolean roundAsCircle;
    public boolean isGif;
    public boolean crossFade;
    public boolean autoPlaceholder;
    public ScaleType placeholderScaleType;
    public boolean autoAdjustIconSize;

    public ImageLoaderWrapper<K> with(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The source after the interceptor has had its say.
     */
    public Object resolvedSource() {
        // With no interceptor, the stored source is returned unchanged.
        if (interceptor != null) {
            Source s = interceptor.onPreFormatSource(source);
            // A null Source from the interceptor yields null rather than falling back to the
            // original source.
            return s != null ? s.source : null;
        }
        return source;
    }

    @Override
    public IImageLoaderBuilder source(K source) {
        this.source = source;
        return this;
    }

    @Override
    public IImageLoaderBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public void preload(K... sources) {
        // The same as the listener form, but with no listener.
        preload(null, sources);
    }

    @Override
    public void preload(ImagePreloadListener listener, K... sources) {
        // Only context and the given sources reach the loader; none of the options set on this
        // wrapper go along.
        FishImageloaderManager.instance().getImageLoader().preload(context, listener, sources);
    }

    @Override
    public void clearCache() {
        // Acts on the one shared loader, so it clears the cache for every request, not just this
        // one.
        FishImageloaderManager.instance().getImageLoader().clearCache();
    }

    @Override
    public IImageLoaderBuilder onlyCache(boolean onlyCache) {
        this.onlyCache = onlyCache;
        return this;
    }

    @Override
    public IImageLoaderBuilder placeHolder(int resId) {
        this.placeHolderRes = resId;
        return this;
    }

    @Override
    public IImageLoaderBuilder placeHolder(Drawable drawable) {
        this.placeHolder = drawable;
        return this;
    }

    @Override
    public IImageLoaderBuilder signature(String signature) {
        this.signature = signature;
        return this;
    }

    @Override
    public IImageLoaderBuilder scaleType(ScaleType status) {
        this.scaleType = status;
        return this;
    }

    @Override
    public IImageLoaderBuilder resizeOption(ResizeOption option) {
        this.resizeOption = option;
        return this;
    }

    @Override
    public IImageLoaderBuilder resizeOption(ImageSize imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    @Override
    public IImageLoaderBuilder blurProcess(int radius) {
        this.blurRadius = radius;
        return this;
    }

    @Override
    public IImageLoaderBuilder blur(boolean blur) {
        this.blur = blur;
        return this;
    }

    @Override
    public IImageLoaderBuilder gifAutoPlayTime(int time) {
        this.gifAutoPlayTime = time;
        return this;
    }

    @Override
    public IImageLoaderBuilder forceAnimationToBeStatic(boolean forceable) {
        this.forceStatic = forceable;
        return this;
    }

    @Override
    public IImageLoaderBuilder clickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
        return this;
    }

    @Override
    public IImageLoaderBuilder listener(ImageLoaderListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public IImageLoaderBuilder memCacheMissListener(ImageMemCacheMissListener memCacheMissListener) {
        this.memCacheMissListener = memCacheMissListener;
        return this;
    }

    @Override
    public IImageLoaderBuilder interceptor(ImageLoaderInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    @Override
    public IImageLoaderBuilder skipMemCache(boolean value) {
        this.skipMemCache = value;
        return this;
    }

    @Override
    public IImageLoaderBuilder loadWhenIdle(boolean value) {
        this.loadWhenIdle = value;
        return this;
    }

    @Override
    public IImageLoaderBuilder idleTimeout(long value) {
        this.idleTimeout = value;
        return this;
    }

    @Override
    public IImageLoaderBuilder originImg(boolean value) {
        this.originImg = value;
        return this;
    }

    @Override
    public void fetch() {
        // Same call as cancelableFetch, but the returned handle is dropped, so this load cannot be
        // cancelled.
        FishImageloaderManager.instance().getImageLoader().load(this, null);
    }

    @Override
    public ICancelable cancelableFetch() {
        return FishImageloaderManager.instance().getImageLoader().load(this, null);
    }

    @Override
    public void into(ImageView view) {
        // The click listener is attached before the load starts, and only when both the view and
        // the listener are non-null. A null view still triggers the load, exactly as fetch does.
        if (view != null && clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        FishImageloaderManager.instance().getImageLoader().load(this, view);
    }

    @Override
    public IImageLoaderBuilder roundCornered(RoundCornerdConfig roundCornerdConfig) {
        this.roundCornerdConfig = roundCornerdConfig;
        return this;
    }

    @Override
    public IImageLoaderBuilder roundAsCircle(boolean asCircle) {
        this.roundAsCircle = asCircle;
        return this;
    }

    @Override
    public IImageLoaderBuilder isGif(boolean isGif) {
        this.isGif = isGif;
        return this;
    }

    @Override
    public IImageLoaderBuilder crossFade(boolean crossFade) {
        this.crossFade = crossFade;
        return this;
    }

    @Override
    public IImageLoaderBuilder autoPlaceholder(boolean autoPlaceholder) {
        this.autoPlaceholder = autoPlaceholder;
        return this;
    }

    @Override
    public IImageLoaderBuilder placeholderScaleType(ScaleType status) {
        this.placeholderScaleType = status;
        return this;
    }

    @Override
    public IImageLoaderBuilder autoAdjustIconSize(boolean autoAdjust) {
        this.autoAdjustIconSize = autoAdjust;
        return this;
    }

    @Override
    public IImageLoaderBuilder imageSize(ImageSize imageSize) {
        this.imageSize = imageSize;
        return this;
    }
}
