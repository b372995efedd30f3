package com.taobao.taopai.business.share.imgpicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the image picker; the paths picked come back to the activity's onActivityResult under
 * "select_result".
 */
public class ImageSelector {

    public static final String EXTRA_RESULT = "select_result";

    /** The config of the picker being shown; its image loader can't travel in an Intent. */
    static ImageConfig config;

    public static void open(Activity activity, ImageConfig imageConfig) {
        config = imageConfig;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), imageConfig.requestCode);
    }
}
