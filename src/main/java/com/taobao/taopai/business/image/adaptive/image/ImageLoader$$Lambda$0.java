package com.taobao.taopai.business.image.adaptive.image;

import android.widget.ImageView;

final class ImageLoader$$Lambda$0 implements ImageLoader {
    /**
     * Stateless; the private constructor keeps this the only instance.
     */
    static final ImageLoader instance = new ImageLoader$$Lambda$0();

    private ImageLoader$$Lambda$0() {
    }

    @Override
    public void display(String str, ImageOptions imageOptions, ImageView imageView) {
        ImageLoader.access$2200(str, imageOptions, imageView);
    }
}
