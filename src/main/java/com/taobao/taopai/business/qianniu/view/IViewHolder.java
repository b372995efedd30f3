/*
 * Base ViewHolder whose position getters return RecyclerView's position minus 2, so adapter
 * position 2 becomes index 0. Item id and view type pass through unchanged.
 * RecyclerView.NO_POSITION (-1) comes out as -3, so callers must test for that value instead of
 * -1.
 */
package com.taobao.taopai.business.qianniu.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class IViewHolder extends RecyclerView.ViewHolder {


    public IViewHolder(View itemView) {
        super(itemView);
    }

    public final long getItemIdValue() {
        return super.getItemId();
    }

    @Deprecated
    public final int getLegacyPositionIndex() {
        return super.getPosition()-2;
    }

    public final int getLayoutPositionIndex() {
        return super.getLayoutPosition()-2;
    }

    public final int getAdapterPositionIndex() {
        return super.getAdapterPosition()-2;
    }

    public final int getOldPositionIndex() {
        return super.getOldPosition()-2;
    }

    public final int getItemViewTypeValue() {
        return super.getItemViewType();
    }

}
