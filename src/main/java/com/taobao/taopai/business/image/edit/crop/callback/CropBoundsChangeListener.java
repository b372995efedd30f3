/*
 * GestureCropImageView calls this each time its target crop ratio is set.
 */
package com.taobao.taopai.business.image.edit.crop.callback;

public interface CropBoundsChangeListener {
    void onCropAspectRatioChanged(float targetAspectRatio);
}
