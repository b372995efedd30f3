/*
 * Image display entry point for the picker. INSTANCE is a single private ImageSupportLoader whose
 * display method forwards to ImageSupport.setImage, so every loader call shares one rendering
 * path.
 */
package com.taobao.taopai.business.image.adaptive.image;

import android.widget.ImageView;

import com.taobao.taopai.embed.ImageSupport;

public interface ImageLoader {
    ImageLoader INSTANCE =  ImageSupportLoader.instance;

    void display(String url, ImageOptions imageOptions, ImageView imageView);

    /**
     * Reading INSTANCE forces the interface's static initialization, which creates the shared
     * loader ahead of first use.
     */
    static public void initLoader(){
        ImageLoader loader = (ImageLoader.INSTANCE);
    }

    static void displayWithImageSupport(String url, ImageOptions imageOptions, ImageView imageView) {
        ImageSupport.setImage(imageView, url, imageOptions);
    }

    static final class ImageSupportLoader implements ImageLoader {
        static final ImageLoader instance = new ImageSupportLoader();

        private ImageSupportLoader() {
        }

        @Override
        public void display(String url, ImageOptions imageOptions, ImageView imageView) {
            ImageLoader.displayWithImageSupport(url, imageOptions, imageView);
        }
    }
}
