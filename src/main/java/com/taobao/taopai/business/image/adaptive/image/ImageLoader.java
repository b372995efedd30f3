package com.taobao.taopai.business.image.adaptive.image;

import android.widget.ImageView;

import com.taobao.taopai.embed.ImageSupport;

public interface ImageLoader {
    /**
     * The one shared loader; display goes to ImageSupport.setImage.
     */
    ImageLoader INSTANCE =  ((ImageLoader) (ImageLoader$$Lambda$0.instance));

    void display(String url, ImageOptions imageOptions, ImageView imageView);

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
