/*
 * Minimal view holder that only wraps the item view it is given.
 */
package com.taobao.taopai.business.degrade.record;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecordModeSelectorVH extends RecyclerView.ViewHolder {
    public RecordModeSelectorVH(View itemView) {
        super(itemView);
    }
}
