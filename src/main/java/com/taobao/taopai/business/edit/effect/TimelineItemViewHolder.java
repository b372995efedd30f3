/*
 * Shows one thumbnail in the timeline strip. loadThumbnail resizes the item to the requested pixel
 * width and cancels any earlier request still pending for this recycled holder. It then subscribes
 * the holder as the result consumer, so accept receives the bitmap or error and puts it into the
 * item's ImageView.
 */
package com.taobao.taopai.business.edit.effect;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.taopai.business.R;
import com.taobao.tixel.api.android.ThumbnailRequest;
import com.taobao.tixel.api.android.Thumbnailer;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

class TimelineItemViewHolder extends RecyclerView.ViewHolder implements BiConsumer<Bitmap, Throwable> {
    /**
     * Pending thumbnail request. It is disposed before a new one starts, so a late result cannot
     * appear in a rebound item.
     */
    private Disposable subscription;

    public TimelineItemViewHolder(View itemView) {
        super(itemView);
    }

    public static TimelineItemViewHolder create(ViewGroup parentView) {
        View view = LayoutInflater.from(parentView.getContext())
            .inflate(R.layout.taopai_item_timeline, parentView, false);
        return new TimelineItemViewHolder(view);
    }

    @Override
    public void accept(Bitmap bitmap, Throwable throwable) throws Exception {
        showBitmap(bitmap, throwable);
    }

    /**
     * On error the bitmap argument is null, so the image is cleared.
     */
    public void showBitmap(@Nullable Bitmap bitmap, Throwable throwable) {
        ImageView leftImage = (ImageView)itemView;
        leftImage.
            setImageBitmap(bitmap);
    }

    public void loadThumbnail(Thumbnailer thumbnailer, float time, int requestSize) {
        if (null != this.subscription) {
            this.subscription.dispose();
            this.subscription = null;
        }

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Width follows the visible duration, so a shorter last item is drawn narrower.
        layoutParams.width = requestSize;
        itemView.setLayoutParams(layoutParams);

        ThumbnailRequest request = new ThumbnailRequest();
        // Converts seconds to microseconds for the request.
        request.timestampUs = (long)(time * 1000000);
        request.flags = 80;
        this.subscription = thumbnailer.requestThumbnail(request).subscribe(this);
        ((ImageView)itemView).setImageBitmap(null);
    }
}
