/*
 * Immutable display options for ImageLoader, built through Builder; each field is copied from the
 * builder at construction. Defaults are the Pissarro placeholder drawable, no scaling or circle
 * crop, cache enabled, and zero for size and max bounds.
 */
package com.taobao.taopai.business.image.adaptive.image;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DimenRes;

import com.taobao.taopai.business.R;

public class ImageOptions {
    public final int placeholderResId;
    public final boolean scaleToFit;
    public final int size;
    public final boolean circleCrop;
    public final boolean skipMemoryCache;
    public final int maxWidth;
    public final int maxHeight;

    public ImageOptions(Builder builder) {
        this.placeholderResId = builder.placeholderResId;
        this.scaleToFit = builder.scaleToFit;
        this.size = builder.size;
        this.circleCrop = builder.circleCrop;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
    }

    public static class Builder {
        /**
         * The placeholder shows unless it is replaced; setting it to a different id is the only
         * way to change it.
         */
        private int placeholderResId = R.drawable.taopai_pissarro_placeholder;
        private boolean scaleToFit;
        int size;
        boolean circleCrop;
        boolean skipMemoryCache;
        int maxWidth;
        int maxHeight;

        public Builder setPlaceholderResId(int id) {
            placeholderResId = id;
            return this;
        }

        /**
         * Takes no argument, so scaling can only be turned on, not reset, on a builder.
         */
        public Builder setScaleToFit() {
            scaleToFit = true;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /**
         * Kept only as another name for setMaxSize with the same width and height.
         */
        @Deprecated
        public Builder setMaxSizeCompat(int maxWidth, int maxHeight) {
            return setMaxSize(maxWidth,maxHeight);
        }

        /**
         * Resolves the dimension through the context's resources; getDimensionPixelSize rounds to
         * whole pixels.
         */
        public Builder setSizeFromContext(Context context, int dimenResId) {
            return setSizeFromResources(context.getResources(),dimenResId);
        }

        public Builder setSizeFromResources(Resources resources, int dimenResId) {
            return setSize(resources.getDimensionPixelSize(dimenResId));
        }

        public Builder setCircleCrop(boolean circleCrop) {
            this.circleCrop = circleCrop;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }

        public Builder setMaxSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        /**
         * Uses one dimension for both width and height, so the bound is square; for example, a 120
         * px dimen gives a 120x120 maximum.
         */
        public Builder setMaxSizeFromResources(Resources resources, @DimenRes int dimenResId) {
            int dimensionPixelSize = resources.getDimensionPixelSize(dimenResId);
            return setMaxSize(dimensionPixelSize, dimensionPixelSize);
        }

        public Builder setSkipMemoryCache(boolean skip) {
            skipMemoryCache = skip;
            return this;
        }
    }
}
