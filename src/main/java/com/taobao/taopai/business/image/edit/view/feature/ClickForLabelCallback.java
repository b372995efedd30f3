package com.taobao.taopai.business.image.edit.view.feature;

/**
 * A tap on the image where a label may be placed, in the image view's coordinates.
 */
public interface ClickForLabelCallback {
    void onClick(int realX, int realY);
}
