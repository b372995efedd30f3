package com.taobao.taopai.business.image.edit.tag;

import android.view.View;

/**
 * What a label or sticker tells its group while it is dragged or tapped.
 */
public interface ILabelListener {
    /** Returns the left edge the view may take. */
    int onClampLeft(View v, int left);

    /** Returns the top edge the view may take. */
    int onClampTop(View v, int top);

    void onLabelClicked(int index, String text);

    void onLabelMove(View changedView, int dx, int dy);

    void onLabelMoveRelease(View changedView);
}
