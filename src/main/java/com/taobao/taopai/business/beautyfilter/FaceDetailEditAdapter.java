/*
 * Lists face edit items, each an EditInfo with a title, icon, value bounds and sort order, and
 * tracks which item is chosen. The constructor fills editInfos either with a fixed set of fourteen
 * items or from the FaceTemplateManager. insertFaceInfo can put a template row at index 0 with
 * sort order -1, which getItemViewType turns into the filter layout. Tapping that row's image
 * reports pendingPos to the FaceDetailEditInterface and removes the row. Taps on ordinary rows go
 * through one shared listener that moves the choosed flag and reports the position to
 * OnItemListener.
 */
package com.taobao.taopai.business.beautyfilter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.embed.ImageSupport;

import java.util.ArrayList;

/**
 * Row 0 uses the filter layout (FilterViewHolder) while it holds the inserted template. Every other
 * row is an EditViewHolder bound from editInfos.
 */
public class FaceDetailEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FaceDetailEditAdapter";
    private Context context;
    public ArrayList<EditInfo> editInfos;
    private FaceTemplateManager faceTemplateManager;
    /**
     * Index of the last tapped row. It starts at 0, and each tap redraws the row it names before
     * replacing it.
     */
    private int currentPos;
    private FaceDetailEditInterface editCallback;
    private OnItemListener itemListener;
    /**
     * Must match the 1 that getItemViewType returns for the template row. Every other row has the
     * default type 0 and becomes an EditViewHolder.
     */
    private final int filterViewType = 1;
    /**
     * Request code passed to editCallback when the template row is tapped. It stays -1 until
     * insertFaceInfo sets it.
     */
    private int pendingPos = -1;
    /**
     * Chosen at construction; it decides which source fills editInfos.
     */
    private boolean useTemplate;

    public FaceDetailEditAdapter(Context ctx, FaceTemplateManager templateManager, boolean userTemplate) {
        context = ctx;
        faceTemplateManager = templateManager;
        useTemplate = userTemplate;

        if (!useTemplate) {
            loadDefaultEdits();
        } else {
            loadTemplateEdits();
        }
    }

    /**
     * Shared by all edit rows. It first redraws the old selection, then reads the new position
     * from the tag set in bindEditInfo. The template row is the filter type and is never marked
     * chosen here. itemListener must be set before any edit row is tapped, because it is called
     * without a null check.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifyItemChanged(currentPos);
            currentPos = (int) v.getTag();
            if (itemListener != null && getItemViewType(currentPos) != filterViewType) {
                chooseItem(currentPos);
                notifyItemChanged(currentPos);
            }
            itemListener.onItemClick(v, currentPos);
        }
    };

    private void bindEditInfo(int position, EditViewHolder holder) {
        EditInfo editInfo = editInfos.get(position);
        // The position is stored as the row's tag so the shared click listener can read it back.
        // The choosed flag drives both the icon's activated state and the title's enabled state.
        holder.itemView.setTag(position);
        holder.iconView.setBackgroundResource(editInfo.getIconRes());
        holder.titleView.setText(editInfo.getTitle());
        if (editInfo.choosed) {
            holder.iconView.setActivated(true);
            holder.titleView.setEnabled(true);
        } else {
            holder.titleView.setEnabled(false);
            holder.iconView.setActivated(false);
        }
    }

    /**
     * Clears choosed on every item and then sets it on one, so at most one item is chosen. A
     * position outside the list throws IndexOutOfBoundsException after the flags have already been
     * cleared.
     */
    private void chooseItem(int position) {
        if (editInfos != null) {
            for (int i = 0; i < editInfos.size(); i++) {
                editInfos.get(i).choosed = false;
            }
            editInfos.get(position).choosed = true;
        }
    }

    /**
     * Each item starts at its min value; for example, an entry with max 100 and min 50 begins with
     * currentValue 50 and range 0. Sort orders run from 1 to 14 in list order.
     */
    public void loadDefaultEdits() {
        editInfos = new ArrayList<>();
        editInfos.add(new EditInfo("瘦脸", R.drawable.taopai_face_facestrength1, 100, 0, 1));
        editInfos.add(new EditInfo("小脸", R.drawable.taopai_face_facestrength3, 100, 0, 2));
        editInfos.add(new EditInfo("削脸", R.drawable.taopai_face_facestrength2, 100, 0, 3));
        editInfos.add(new EditInfo("额头", R.drawable.taopai_face_headstrength, 100, 50, 4));
        editInfos.add(new EditInfo("颧骨", R.drawable.taopai_face_cheekbone, 100, 0, 5));
        editInfos.add(new EditInfo("大眼", R.drawable.taopai_face_eyestrength, 100, 0, 6));
        editInfos.add(new EditInfo("眼角", R.drawable.taopai_face_eyeangle, 100, 50, 7));
        editInfos.add(new EditInfo("眼距", R.drawable.taopai_face_eyedist, 100, 50, 8));
        editInfos.add(new EditInfo("瘦鼻", R.drawable.taopai_face_nosestrength, 100, 0, 9));
        editInfos.add(new EditInfo("鼻翼", R.drawable.taopai_face_nosewing, 100, 50, 10));
        editInfos.add(new EditInfo("鼻高度", R.drawable.taopai_face_noselength, 100, 50, 11));
        editInfos.add(new EditInfo("下巴", R.drawable.taopai_face_chin, 100, 50, 12));
        editInfos.add(new EditInfo("嘴型", R.drawable.taopai_face_mouthstrength, 100, 50, 13));
        editInfos.add(new EditInfo("嘴高度", R.drawable.taopai_face_mouthhigh, 100, 50, 14));
    }

    /**
     * Starts from an empty list and lets the template manager add the items.
     */
    public void loadTemplateEdits() {
        editInfos = new ArrayList<>();
        faceTemplateManager.loadFaceEditInfos(editInfos);
    }

    public EditInfo getEditInfo(int position) {
        return editInfos.get(position);
    }

    public void setEditCallback(FaceDetailEditInterface callback) {
        editCallback = callback;
    }

    public void setItemListener(OnItemListener listener) {
        itemListener = listener;
    }

    /**
     * The new row goes in with sort order -1 and no value bounds, so it is shown with the filter
     * layout. Every existing row moves down one, and childPos is read against the shifted list:
     * with childPos 3, the item that was at index 2 becomes the chosen one.
     */
    public void insertFaceInfo(FaceTemplateManager.TPFaceInfo template, int pos, int childPos) {
        pendingPos = pos;
        EditInfo item = new EditInfo(template.name, template.drawableId, -1);
        editInfos.add(0, item);
        chooseItem(childPos);
        // Every position has moved by one, so the whole list is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return editInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets the filter layout only while it holds the inserted template row, which
        // insertFaceInfo marks with sort order -1.
        if (position == 0 && editInfos.get(0).getSortOrder() == -1) {
            return 1;
        }
        // RecyclerView's default type is 0, which onCreateViewHolder maps to the detail layout.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder) {
            FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
            if (editInfos != null) {
                final ImageOptions imageOptions = new ImageOptions.Builder()
                        .setSizeFromContext(context, R.dimen.taopai_face_detail_corner_radius)
                        .build();
                ImageSupport.setImageOptions(filterViewHolder.filterImage, imageOptions);

                // Icon and title come from row 0's EditInfo, which holds the template's drawable
                // and name. The title on this row is always disabled.
                ImageSupport.setImageResource(filterViewHolder.filterImage, editInfos.get(position).iconRes);
                filterViewHolder.mTitleTextView.setText(editInfos.get(position).title);
                filterViewHolder.chooseBackView.setVisibility(View.VISIBLE);
                filterViewHolder.chooseCoverView.setVisibility(View.VISIBLE);
                filterViewHolder.mTitleTextView.setEnabled(false);

                filterViewHolder.filterImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a callback the tap does nothing. With one, pendingPos is
                        // reported first, and only then is row 0 removed from editInfos.
                        if (editCallback != null) {
                            editCallback.onCallback(pendingPos);
                            if (editInfos != null && editInfos.size() > 0) {
                                editInfos.remove(0);
                            }
                        }
                    }
                });
            }
        } else if (holder instanceof EditViewHolder) {
            EditViewHolder editHolder = (EditViewHolder) holder;
            bindEditInfo(position, editHolder);
            // Every edit row shares one listener, and the tag set in bindEditInfo tells it which
            // row was tapped.
            editHolder.itemView.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Type 1 inflates the filter layout, which has cover and back views. Any other type gets
        // the detail layout, which has an icon and a title.
        if (viewType == filterViewType) {
            View rootView = inflater.inflate(R.layout.taopai_item_recorder_face_filter, parent, false);
            holder = new FilterViewHolder(rootView);
        } else {
            View rootView = inflater.inflate(R.layout.taopai_item_recorder_face_detail, parent, false);
            holder = new EditViewHolder(rootView);
        }
        return holder;
    }

    static class EditViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        public EditViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holds one edit item's display data and value bounds. choosed is the selection flag that
     * chooseItem keeps on at most one item.
     */
    public static class EditInfo {
        public boolean choosed;
        public String title;
        public int iconRes;
        public int currentValue;
        public int maxValue;
        public int minValue;
        public int range;
        public int sortOrder;

        /**
         * Used for the template row, whose bounds and values all stay 0.
         */
        public EditInfo(String title, @DrawableRes int res, int order) {
            this.title = title;
            this.iconRes = res;
            this.sortOrder = order;
        }

        public EditInfo(String title, @DrawableRes int res, int max, int min, int order) {
            this.title = title;
            this.iconRes = res;
            this.maxValue = max;
            this.minValue = min;
            this.currentValue = min;
            // currentValue was just set to min, so range always starts at 0 here.
            this.range = currentValue - minValue;
            this.sortOrder = order;
        }

        public String getTitle() {
            return title;
        }

        public void setMaxValue(int max) {
            maxValue = max;
        }

        public void setMinValue(int min) {
            minValue = min;
        }

        public void setCurrentValue(int current) {
            currentValue = current;

        }

        public void setRange(int range) {
            this.range = range;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getMaxValue() {
            return maxValue;
        }

        public int getMinValue() {
            return minValue;
        }

        public int getCurrentValue() {
            return currentValue;
        }

        public int getRange() {
            return range;
        }

        /**
         * Takes a boxed Integer and unboxes it, so a null argument throws NullPointerException.
         */
        public void setIconRes(Integer drawableId) {
            iconRes = drawableId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Views of the template row. chooseBackView and chooseCoverView are made visible on every
     * bind.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private ImageView filterImage;
        private TextView mTitleTextView;
        private TextView chooseBackView;
        private View chooseCoverView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.filter_imageview);
            chooseBackView = (TextView) itemView.findViewById(R.id.filter_choose_backview);
            mTitleTextView = (TextView) itemView.findViewById(R.id.filter_textview);
            chooseCoverView = itemView.findViewById(R.id.filter_choose_coverview);
        }
    }

    public interface OnItemListener {
        void onItemClick(View view, int position);
    }

    public interface FaceDetailEditInterface {
        void onCallback(int requestCode);
    }
}
