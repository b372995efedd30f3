/*
 * RecyclerView adapter for the row of sticker group names, tracking one selected index. Tapping a
 * row calls setSelected, which rebinds every row so only the selected name is marked selected,
 * then tells the OnGroupSelectedListener. Each row shows a divider except the last.
 */
package com.taobao.taopai.business.image.edit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.entities.PasterGroup;

import java.util.ArrayList;
import java.util.List;

public class StickerGroupAdapter extends RecyclerView.Adapter<StickerGroupAdapter.StickerGroupViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Index of the selected group. It starts at the first group and is kept when setGroups swaps
     * the list.
     */
    private int mSelectedPosition = 0;
    private OnGroupSelectedListener groupSelectedListener;
    private List<PasterGroup> groups = new ArrayList<>();

    public StickerGroupAdapter(Context mContext) {
        mInflater = LayoutInflater.from(mContext);
    }

    public StickerGroupViewHolder createStickerGroupViewHolder(ViewGroup parent, int viewType) {
        StickerGroupViewHolder holder = new StickerGroupViewHolder(mInflater.
                inflate(R.layout.taopai_bottom_sticker_group_item, parent, false));
        return holder;
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.groupSelectedListener = listener;
    }

    public void bindStickerGroupViewHolder(StickerGroupViewHolder holder, int position) {
        PasterGroup group = groups.get(position);
        holder.mTextView.setText(group.getName());
        // Selection state is set on every bind, so a recycled holder drops any highlight from a
        // previous row.
        holder.mTextView.setSelected(position == mSelectedPosition);
        // The divider separates a row from the next one, so the last row has none: with 3 groups,
        // rows 0 and 1 show it and row 2 hides it.
        holder.divider.setVisibility(position == groups.size()-1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the list and rebinds all rows; the selection index is not reset.
     */
    public void setGroups(List<PasterGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(StickerGroupViewHolder viewHolder, final int position) {
        bindStickerGroupViewHolder(viewHolder, position);
    }

    @Override
    public StickerGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createStickerGroupViewHolder(viewGroup, viewType);
    }

    public class StickerGroupViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextView;
        private View divider;
        private LinearLayout groupItem;

        public StickerGroupViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.group_image);
            divider = itemView.findViewById(R.id.divider);
            groupItem = (LinearLayout) itemView.findViewById(R.id.group_item);

            groupItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(getAdapterPosition());
                }
            });
        }
    }

    /**
     * A tap on the already selected group does nothing and fires no callback. Otherwise the whole
     * list is rebound, since the old and new rows both change state, and the listener is told
     * after the new index is stored.
     */
    public void setSelected(int position) {
        if (mSelectedPosition != position) {
            mSelectedPosition = position;
            notifyDataSetChanged();
            if (groupSelectedListener != null)
                groupSelectedListener.onGroupSelected(position);
        }
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(int position);
    }

}
