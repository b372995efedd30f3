/*
 * Shows music categories in a RecyclerView as a logo plus a bold name, with at most eight rows.
 * updateCategories swaps in a new list and redraws. Tapping a row reports its position and
 * category to the registered OnCategorySelectListener. The Android callbacks hand off to public
 * create and bind methods, which can also be called directly.
 */
package com.taobao.taopai.business.music2.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.music2.request.category.MusicCategoryModel;
import com.taobao.taopai.embed.ImageSupport;

import java.util.ArrayList;
import java.util.List;

public class MusicCategoryAdapter extends RecyclerView.Adapter<MusicCategoryAdapter.MusicTypeHolder>{
    /**
     * Filled in place by updateCategories and never reassigned. Rows past the eighth entry stay in
     * the list but are never bound.
     */
    private List<MusicCategoryModel.CategoryInfo> list = new ArrayList<>();
    @Override
    public MusicTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicTypeHolder(parent,viewType);
    }

    public MusicTypeHolder createMusicTypeHolder(ViewGroup parent, int viewType) {
        return new MusicTypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_music_category,parent,false));
    }

    @Override
    public void onBindViewHolder(MusicTypeHolder holder, final int position) {
        bindCategory(holder,position);
    }

    /**
     * Reads the category at the adapter position, so position must be below getItemCount, which is
     * at most eight.
     */
    public void bindCategory(MusicTypeHolder holder, final int position) {
        final MusicCategoryModel.CategoryInfo info = list.get(position);
        if (!TextUtils.isEmpty(info.logo)){
            ImageSupport.setImageUrl(holder.logoView, info.logo);
        }
        if (!TextUtils.isEmpty(info.name)){
            holder.nameView.setText(info.name);
        }
        // The position is captured when the row is bound, but the listener field is read at click
        // time, so a listener set after binding still receives taps.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categorySelectListener !=null){
                    categorySelectListener.categorySelected(position,info);
                }
            }
        });
    }

    private OnCategorySelectListener categorySelectListener;

    public void setCategorySelectListener(OnCategorySelectListener listener){
        this.categorySelectListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, twelve categories give eight rows, and entries 8 to 11 are never shown.
        if (list !=null){
            // at most 8 categories are shown
            return list.size()>8?8:list.size();
        }else {
            return 0;
        }
    }

    /**
     * A null or empty input returns early and keeps the categories already shown. Any other input
     * replaces the whole list and redraws every row.
     */
    public void updateCategories(List<MusicCategoryModel.CategoryInfo> items){
        if (items ==null || items.size()==0 || list== null){
            return;
        }
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Finds the logo and name views once per inflated row and makes the name bold, so binding only
     * sets content.
     */
    public static class MusicTypeHolder extends RecyclerView.ViewHolder{
        private View view;
        private ImageView logoView;
        private TextView nameView;
        public MusicTypeHolder(View itemView) {
            super(itemView);
            view = itemView;
            logoView  = itemView.findViewById(R.id.category_logo);
            nameView = itemView.findViewById(R.id.category_name);
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }
}
