/*
 * Stand-in for the live SDK's image loading adapter (com.taobao.tblive_opensdk): the SDK asks the
 * host to load its images.
 */
package com.taobao.tblive_opensdk.liveframework.adapter;

import android.widget.ImageView;

import com.taobao.tblive_opensdk.liveframework.adapter.uikit.PushRoundCornerdConfig;

public interface IImageAdapter {
    void loadImage(String url, ImageView view, PushRoundCornerdConfig config);
}
