/*
 * RecyclerView adapter that shows one sticker image per row, loading each paster's image URL
 * through ImageSupport. It reports taps on the image through an AdapterView.OnItemClickListener by
 * adapter position.
 */
package com.taobao.taopai.business.image.edit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.entities.Paster;
import com.taobao.taopai.embed.ImageSupport;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Starts empty, so the one-argument constructor gives a zero-item adapter; the two-argument
     * constructor stores the given list in its place.
     */
    private List<Paster> pasters = new ArrayList<>();

    public StickerAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public StickerAdapter(Context mContext, List<Paster> pasters) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.pasters = pasters;
    }

    public StickerViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(mInflater.inflate(R.layout.taopai_bottom_sticker_item, parent, false));
    }

    /**
     * Indexes the current list; PasterPagerAdapter passes the position it receives from the click
     * listener.
     */
    public Paster getPaster(int position) {
        return pasters.get(position);
    }

    public void bindStickerViewHolder(StickerViewHolder holder, int position) {
        Paster paster = pasters.get(position);
        ImageSupport.setImageUrl(holder.mImageView, paster.getImgUrl());
    }

    @Override
    public int getItemCount() {
        return pasters.size();
    }

    @Override
    public void onBindViewHolder(StickerViewHolder viewHolder, final int position) {
        bindStickerViewHolder(viewHolder, position);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createStickerViewHolder(viewGroup, viewType);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.sticker_imageView);

            // Bound once per holder; it reads the holder's adapter position at tap time, so a
            // recycled holder reports the row it now shows. The AdapterView argument is null and
            // the position is also passed as the id, so listeners can only use the position.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, v, getAdapterPosition(), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Read on each tap, so replacing it affects holders that already exist.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
