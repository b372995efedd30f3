/*
 * Backs a RecyclerView list of goods items that supports single or multiple selection, fixed at
 * construction. Selection is recorded both in each model's selected flag and in the adapter:
 * selectedItem holds the single-mode pick, and selectedList holds the multi-mode picks up to
 * maxSelectCount. Taps on a row's radio button go through ItemOnClickImpl to selectSingle or
 * toggleItem. Those methods update the flags, report selectedItem and selectedList to the
 * listener, then refresh the affected rows. addItems, setList, clear and remove change mData and
 * send the matching change notifications.
 */
package com.taobao.taopai.business.qianniu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.module.upload.GoodsListItemModel;
import com.taobao.taopai.business.qianniu.view.IViewHolder;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.common.TPAdapterInstance;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.GoodsItemViewHolder> {

    /**
     * Rows in display order; bindItem reads check state from each model's own selected flag.
     */
    private List<GoodsListItemModel> mData;
    private Context context;

    /**
     * Multi-mode picks; after setSelectedList this field holds the caller's list instance itself.
     */
    private ArrayList<GoodsListItemModel> selectedList = new ArrayList<>();
    /**
     * Single-mode pick; null when nothing is selected or after clear().
     */
    private GoodsListItemModel selectedItem;

    //单选还是多选
    private boolean multiSelect = false;
    /**
     * Default cap for multi-select; toggleItem refuses a new pick once selectedList holds this
     * many.
     */
    private int maxSelectCount = 6;

    private GoodsListAdapter.OnItemSelectedListener selectionListener;

    public GoodsListAdapter(Context context, boolean multiSelect) {
        this.mData = new ArrayList<GoodsListItemModel>();
        this.context = context;
        this.multiSelect = multiSelect;
    }

    public ArrayList<GoodsListItemModel> getSelectedList() {
        return selectedList;
    }

    public GoodsListItemModel getSelectedItem() {return selectedItem;}

    /**
     * Null or empty input is ignored, so this cannot empty the selection; clear() does that. It
     * does not change the selected flags of models in mData, but it still notifies the listener.
     */
    public void setSelectedList(ArrayList<GoodsListItemModel> selectedGoodsListItemModels) {
        if (selectedGoodsListItemModels == null || selectedGoodsListItemModels.size() == 0) {
            return;
        }
        selectedList = selectedGoodsListItemModels;
        if (selectionListener != null) {
            selectionListener.onItemSelected(selectedItem, selectedList);
        }
    }

    public void setOnItemSelectedListener(GoodsListAdapter.OnItemSelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * A partial insert is signalled only when rows already existed and new ones arrive. For
     * example, 10 rows plus 5 new ones gives notifyItemRangeInserted(10, 5). An empty list before,
     * or nothing added, triggers a full refresh.
     */
    public void addItems(List<GoodsListItemModel> lims) {
        int oldCount = mData.size();
        int addCount = lims.size();

        mData.addAll(lims);
        if (oldCount > 0 && addCount > 0) {
            notifyItemRangeInserted(oldCount, addCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Resets the rows and both selection holders, then redraws everything.
     */
    public void clear() {
        mData.clear();
        selectedList.clear();
        selectedItem = null;
        notifyDataSetChanged();
    }

    /**
     * Signals a single-row removal so later rows shift without a full rebind.
     */
    public void remove(int position){
        mData.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Because mData is emptied first, oldCount in addItems is 0, so this always ends in
     * notifyDataSetChanged. Existing selectedList and selectedItem are kept.
     */
    public void setList(@NonNull List<GoodsListItemModel> formaterLims) {
        mData.clear();
        addItems(formaterLims);
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public GoodsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GoodsItemViewHolder holder, int position) {
        bindItem(holder, position);
    }


    public GoodsItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taopai_listitem_goods_list, parent, false);
        final GoodsItemViewHolder holder = new GoodsItemViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps resolve the model at the current adapter position; selection itself is
                // wired to the radio button in bindItem.
                int position = holder.getAdapterPositionIndex();
                GoodsListItemModel model = mData.get(position);
            }
        });
        return holder;
    }

    public void bindItem(GoodsItemViewHolder holder, int position) {
        // The radio button's check state mirrors model.selected, and the cover image is loaded
        // only when an image adapter is registered.
        GoodsListItemModel model = mData.get(position);
        holder.mTvItemTitle.setText(model.title);
        holder.categoryView.setText(model.category);
        holder.checkBox.setChecked(model.selected);
        //加载商品封面
        if(TPAdapterInstance.imageAdapter != null){
            TPAdapterInstance.imageAdapter.setImage(model.picUrl,holder.picView);
        }
        // A fresh listener is attached on every bind, capturing that row's model and position.
        holder.checkBox.setOnClickListener(new ItemOnClickImpl(model, position));
    }

    private class ItemOnClickImpl implements View.OnClickListener {

        GoodsListItemModel model;
        int position;

        public ItemOnClickImpl(GoodsListItemModel model, int position) {
            this.model = model;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Multi mode looks the index up again with indexOf instead of using the captured
            // position, so the refresh targets the model's current row.
            if (!multiSelect){
                selectSingle(model);
            }else{
                toggleItem(model, mData.indexOf(model));
            }
        }
    }

    /**
     * Tapping the already-selected item deselects it. Tapping another records a click and marks
     * only that model selected across mData. The whole list is refreshed because the previously
     * checked row can be anywhere.
     */
    private void selectSingle(GoodsListItemModel item){
        if (item.selected) {
            item.selected = false;
            selectedItem = null;
        } else {
            TPUTUtil.trackItemClick(item.itemId);
            for (GoodsListItemModel model : mData) {
                if(model == item){
                    model.selected = true;
                    selectedItem = model;
                }else{
                    model.selected = false;
                }

            }
        }
        if (selectionListener != null) {
            selectionListener.onItemSelected(selectedItem, selectedList);
        }
        notifyDataSetChanged();
    }

    private void toggleItem(GoodsListItemModel item, int position) {
        if (!item.selected) {
            TPUTUtil.trackItemClick(item.itemId);
            // For example, with the cap at 6 and 6 picked, a toast shows the count between two
            // strings. The row is rebound so its radio button falls back to the model's unchecked
            // state.
            if (selectedList.size() >=maxSelectCount) {
                Toast.makeText(context,
                    context.getResources().getString(R.string.tp_share_bind_goods_limit_pre)
                        +maxSelectCount
                        +context.getResources().getString(R.string.tp_share_bind_goods_limit_end),
                    Toast.LENGTH_SHORT).show();
                notifyItemChanged(position);
                return;
            }
            // The model is matched by identity, and the contains check keeps selectedList free of
            // duplicates, for instance when setSelectedList already supplied it.
            for (GoodsListItemModel model : mData) {
                if(model == item){
                    model.selected = true;
                    if(!selectedList.contains(model)) {
                        selectedList.add(model);
                    }
                    break;
                }
            }
        } else {
            // Deselecting drops the model from selectedList; selectedItem is left as is and still
            // reported.
            item.selected = false;
            if(selectedList.contains(item)){
                selectedList.remove(item);
            }
        }
        if (selectionListener != null) {
            selectionListener.onItemSelected(selectedItem, selectedList);
        }
        notifyItemChanged(position);
    }


    /**
     * Caches a row's subviews; getAdapterPositionIndex from IViewHolder gives the row's position
     * in the click handler.
     */
    public class GoodsItemViewHolder extends IViewHolder {
        ImageView picView;
        TextView mTvItemTitle;
        TextView categoryView;
        RadioButton checkBox;
        View mRootView;

        public GoodsItemViewHolder(View itemView) {
            super(itemView);
            checkBox = (RadioButton) itemView.findViewById(R.id.rbtn_taopai_goods_list_listitem_select_item);
            picView = (ImageView) itemView.findViewById(R.id.img_taopai_goods_list_listitem_pic);
            mTvItemTitle = (TextView) itemView.findViewById(R.id.tv_taopai_goods_list_listitem_title);
            categoryView = (TextView) itemView.findViewById(R.id.tv_taopai_goods_list_listitem_category);
            mRootView = itemView;
        }
    }

    /**
     * Called after each selection change with both holders. In single mode the list only reflects
     * what setSelectedList last supplied, and is otherwise empty.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(GoodsListItemModel item, ArrayList<GoodsListItemModel> selectedGoodsListItemModels);
    }
}
