/*
 * Feeds the mode strip, with one blank spacer before the modes and one after them. Adapter
 * position p therefore shows modes[p - 1], and the item count is modes.size() + 2. Each mode is a
 * TextView tagged with its key and colored white when the key equals the selected tag, dark gray
 * otherwise. Taps are forwarded to the click listener. The selected tag is only stored here, so
 * the caller must trigger a rebind for colors to change.
 */
package com.taobao.taopai.business.degrade.record;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.util.ScreenUtils;

import java.util.List;

public class RecordModeSelectorAdapter extends RecyclerView.Adapter<RecordModeSelectorVH> {

    public interface DDRecordModeClickListener {
        public void onRecordModeClicked(View view);
    }

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_SPACE = 2;

    private Context mContext;
    private List<RecordMode> modes;
    /**
     * Compared with each item's modeKey at bind time. When it is null or matches nothing, every
     * item is drawn gray.
     */
    private String selectedTag;

    private DDRecordModeClickListener clickListener;

    public RecordModeSelectorAdapter(Context context, List<RecordMode> modes, DDRecordModeClickListener listener) {
        this.mContext = context;
        this.modes = modes;

        this.clickListener = listener;
    }

    @Override
    public RecordModeSelectorVH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.taopai_item_record_mode, parent, false);
            return new RecordModeSelectorVH(tv);
        }

        else {
            Space space = new Space(mContext);
            // The spacer width is half the screen width left over beside one mode item, so one
            // item plus a spacer on each side spans the screen. For example, a 1080 px screen with
            // a 200 px item gives 440 px spacers.
            space.setLayoutParams(new RecyclerView.LayoutParams((ScreenUtils.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.taopai_record_mode_width)) / 2, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecordModeSelectorVH(space);
        }
    }

    @Override
    public void onBindViewHolder(RecordModeSelectorVH holder, int position) {
        // Spacer positions 0 and size + 1 are not bound, so Space views never receive a tag or a
        // click listener.
        if (position <= 0 || position > modes.size()) {
            return;
        }

        TextView itemView = (TextView) holder.itemView;

        RecordMode item = modes.get(position - 1);
        if (item == null) {
            return;
        }

        itemView.setTag(item.modeKey);
        itemView.setText(item.modeLabel);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(v);
            }
        });

        if (!item.modeKey.equals(selectedTag)) {
            itemView.setTextColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
        } else {
            itemView.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
        }
    }

    final void onItemClicked(View view) {
        if (clickListener != null) {
            clickListener.onRecordModeClicked(view);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so no spacers are shown either.
        return modes != null ? modes.size() + 2 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (0 == position || (modes != null && position > modes.size())) {
            return VIEW_TYPE_SPACE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    public String getSelectedTag() {
        return selectedTag;
    }

    public void setSelectedTag(String selectedTag) {
        this.selectedTag = selectedTag;
    }
}
