package com.taobao.taopai.business.image.adaptive.image;

import android.widget.ImageView;

import com.taobao.taopai.embed.ImageSupport;

abstract public class ImageLoader$$CC {
    static public void initLoader(){
        // Reading INSTANCE forces the ImageLoader interface to initialize.
        ImageLoader loader = (ImageLoader.INSTANCE);
    }

    /**
     * All display calls end here, passing arguments on unchanged.
     */
    static void access$2200(String url, ImageOptions imageOptions, ImageView imageView) {
        ImageSupport.setImage(imageView, url, imageOptions);
    }
}
