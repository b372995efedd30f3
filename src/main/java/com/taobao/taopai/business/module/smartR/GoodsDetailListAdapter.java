/*
 * Adapts the goods-detail list of a PublishModel to a RecyclerView. The item count and each row
 * come straight from the model by position. Every holder gets the same ImageOptions, built once in
 * the constructor.
 */
package com.taobao.taopai.business.module.smartR;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.share.PublishModel;

public class GoodsDetailListAdapter extends RecyclerView.Adapter<GoodsDetailViewHolder> {

    private final PublishModel model;

    private final ImageOptions imageOptions;

    public GoodsDetailListAdapter(Resources resources, PublishModel model) {
        this.model = model;
        // Built once and shared by every holder created by this adapter. Its size is read from the
        // corner-radius dimension.
        this.imageOptions = new ImageOptions.Builder()
                .setSizeFromResources(resources, R.dimen.taopai_item_filter_corner_radius)
                .build();
    }

    /**
     * Inflates one goods-detail row and applies the shared image options before the holder is ever
     * bound.
     */
    public GoodsDetailViewHolder createItemHolder(ViewGroup parent, int viewType) {
        GoodsDetailViewHolder viewHolder = new GoodsDetailViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.taopai_item_goods_detail, parent, false));

        viewHolder.setImageOptions(imageOptions);
        return viewHolder;
    }

    public void bindItem(GoodsDetailViewHolder viewHolder, int position) {
        // Adapter position i binds the model's goods detail i, so the model's count and its
        // entries must agree at bind time.
        viewHolder.bind(model.getGoodsDetail(position));
    }

    @Override
    public int getItemCount() {
        return model.getGoodsDetailCount();
    }

    @Override
    public void onBindViewHolder(GoodsDetailViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    @Override
    public GoodsDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemHolder(parent, viewType);
    }
}
