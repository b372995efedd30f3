package com.taobao.taopai.business.share.imgpicker;

import android.content.Context;
import android.widget.ImageView;

/**
 * How the picker shows an image file.
 */
public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
