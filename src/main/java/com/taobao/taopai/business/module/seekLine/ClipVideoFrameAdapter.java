/*
 * Binds a list of FrameInfo entries into a RecyclerView of thumbnail cells. Each cell's image
 * width is itemWidth times the entry's scale. The first and last cells get rounded outer corners
 * through a CustomRoundRectFeature. The image is either the entry's bitmap for TYPE_VIDEO or one
 * shared drawable resource for any other type.
 */
package com.taobao.taopai.business.module.seekLine;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taobao.taopai.business.R;

import java.util.List;

public class ClipVideoFrameAdapter extends RecyclerView.Adapter {
    /**
     * Read by index on each bind; its size is the item count, and FrameInfo.bitmap is read only
     * for TYPE_VIDEO.
     */
    private List<FrameInfo> frames;
    private float itemWidth;
    private Context context;
    public enum Type{
        TYPE_MUSIC,TYPE_VIDEO
    }
    private Type frameType = Type.TYPE_VIDEO;
    /**
     * Drawable resource id shown in every cell when the type is not TYPE_VIDEO; the four-argument
     * constructor keeps this default.
     */
    private int bitmap = R.drawable.taopai_music_wave_frame;
    public ClipVideoFrameAdapter(List<FrameInfo> frames, float itemWidth, Context context,
                                 Type frameType,int bitmap) {
        this.frames = frames;
        this.itemWidth = itemWidth;
        this.context = context;
        this.frameType = frameType;
        this.bitmap = bitmap;
    }

    /**
     * The int width is widened to float, and bitmap stays at its default resource.
     */
    public ClipVideoFrameAdapter(List<FrameInfo> frames, int itemWidth, Context context, Type type) {
        this.frames = frames;
        this.itemWidth = itemWidth;
        this.context = context;
        this.frameType = type;
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        final EditViewHolder holder = (EditViewHolder) viewHolder;
        //重新设置每个帧的大小

        {
            // The width is rewritten for every frame, since holders are recycled. Example: itemWidth 80 and
            // scale 0.5 give 40, and the int cast truncates toward zero.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
            params.width = (int) (itemWidth * frames.get(pos).scale);
            Log.e("clipdev","----->"+params.width+"--->"+itemWidth);
            holder.imageView.setLayoutParams(params);
        }

        // A new feature is built on each bind, and addRoundRectFeature clears the view's earlier
        // features, so a recycled holder does not keep the corners from its previous position.
        CustomRoundRectFeature feature = new CustomRoundRectFeature();
        // Radii come in x,y pairs per corner, so indices 0 and 1 are the top-left corner and 6 and
        // 7 the bottom-left.
        float[] radii = new float[8]; // top-left, top-right, bottom-right, bottom-left
        // With a single frame, position 0 is also the last, but only this branch runs, so only the
        // left corners are rounded.
        if(pos == 0){//左边
            radii[0] = 15;  // top-left radius in pixel
            radii[1] = 15;  // top-left radius in pixel
            radii[6] = 15;  // bottom-left radius
            radii[7] = 15;  // bottom-left radius
            feature.setRadii(radii);
            holder.imageView.addRoundRectFeature(feature);
        }else if(pos == getItemCount()-1){//右边
            radii[2] = 15;  // top-right radius
            radii[3] = 15;
            radii[4] = 15;  // bottom-right radius
            radii[5] = 15;
            feature.setRadii(radii);
            holder.imageView.addRoundRectFeature(feature);
        }else{
            feature.setRadiusX(0.0f);
            feature.setRadiusY(0.0f);
            holder.imageView.addRoundRectFeature(feature);
        }

        // TYPE_MUSIC shows the same drawable in every cell and ignores FrameInfo.bitmap.
        if(frameType == Type.TYPE_VIDEO) {
            holder.imageView.setImageBitmap(frames.get(pos).bitmap);
        }else{
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context,bitmap));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        return new EditViewHolder(inflater.inflate(R.layout.item_tp_clip_frame, viewGroup, false));
    }

    private final class EditViewHolder extends RecyclerView.ViewHolder {
        public CustomRoundUrlImageView imageView;

        EditViewHolder(View view) {
            super(view);
            imageView = (CustomRoundUrlImageView) view.findViewById(R.id.id_image);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Starts at the unscaled itemWidth; onBindViewHolder replaces it with itemWidth times
            // the frame's scale.
            params.width = (int) itemWidth;
            imageView.setLayoutParams(params);
        }
    }

    public static class FrameInfo {
        public Bitmap bitmap;
        /**
         * The default of 1 gives a full-width cell; 0.25 with itemWidth 80 gives a 20-pixel cell.
         */
        public float scale = 1;
    }
}
