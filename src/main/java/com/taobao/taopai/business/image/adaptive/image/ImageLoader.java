package com.taobao.taopai.business.image.adaptive.image;

import android.widget.ImageView;

public interface ImageLoader {
    /**
     * The one shared loader; display goes to ImageSupport.setImage.
     */
    ImageLoader INSTANCE =  ((ImageLoader) (ImageLoader$$Lambda$0.instance));

    void display(String url, ImageOptions imageOptions, ImageView imageView);
}
