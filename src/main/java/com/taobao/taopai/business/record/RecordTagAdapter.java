/*
 * Lists the model's record tags as selectable text rows, with the selected index held in the model
 * rather than in the adapter. Tapping a row calls setSelectedIndex, which updates the model and
 * redraws the old and new rows; a null tag list shows no rows.
 */
package com.taobao.taopai.business.record;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.request.recordtag.TagInfo;

import java.util.List;

public class RecordTagAdapter extends RecyclerView.Adapter<RecordTagAdapter.TagViewHolder> {
    private RecorderModel model;

    /**
     * Does nothing when the index is already selected; the old row is redrawn only if a tag was
     * selected before.
     */
    void setSelectedIndex(int index) {
        final int oldIndex = model.getTagIndex();
        if (oldIndex == index) {
            return;
        }
        model.selectTag(index);
        if (oldIndex >= 0) {
            notifyItemChanged(oldIndex);
        }
        notifyItemChanged(index);
    }

    public RecordTagAdapter(RecorderModel model) {
        this.model = model;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.taopai_item_record_tag, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int index) {
        // The list is raw, so each entry is cast to TagInfo.
        TagInfo tag = (TagInfo) model.getTagList().get(index);
        boolean isSelected = model.getTagIndex() == index;
        holder.bind(tag, isSelected);
    }

    @Override
    public int getItemCount() {
        List tagList = model.getTagList();
        return tagList != null ? tagList.size() : 0;
    }

    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tagView;

        public TagViewHolder(View view) {
            super(view);

            tagView = (TextView) view.findViewById(R.id.tv_tag);
            tagView.setOnClickListener(this);
        }

        /**
         * Activation drives the selected look of the tag text.
         */
        public void bind(TagInfo tag, boolean isSelected) {
            tagView.setText(tag.desc);
            tagView.setActivated(isSelected);
        }

        @Override
        public void onClick(View v) {
            // The tapped row is activated at once, and rebinding from the model then sets the final
            // state.
            tagView.setActivated(true);
            int index = getAdapterPosition();
            setSelectedIndex(index);
        }
    }
}
