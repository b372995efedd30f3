/*
 * Sets a goods-link label to a plain string for zero goods and to a numbered string otherwise, and
 * marks the view activated only when goods exist.
 */
package com.taobao.taopai.business.share;

import android.content.res.Resources;
import android.widget.TextView;

import com.taobao.taopai.business.R;

public class PublishBindingAdapters {

    public static void setLinkGoodsText(TextView view, int count) {
        String text;
        Resources resources = view.getContext().getResources();
        if (count == 0) {
            text = resources.getString(R.string.taopai_share_link_goods);
        } else {
            text = resources.getString(R.string.taopai_share_link_goods_numbered, count);
        }

        view.setText(text);
        // The activated state lets the view's styling tell "goods linked" apart from "none". For
        // example, a count of 3 gives the numbered text with activated true, and 0 gives the plain
        // text with activated false.
        view.setActivated(count != 0);
    }
}
