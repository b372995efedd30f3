/*
 * Lays out the video duration as a horizontal strip of thumbnail items. Each item covers
 * timePerItem seconds and itemWidth pixels, so pixels and seconds convert through one fixed ratio.
 * The adapter keeps the RecyclerView it is attached to and uses it to convert between scroll
 * position and time: scrollToTime moves the strip to a time, and getProgress reads the time under
 * the view center. getLeft and getWidth give the strip's pixel origin and length for drawing
 * overlays. Methods that need the list return early or give zero while detached.
 */
package com.taobao.taopai.business.edit.effect;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.ut.SystemModuleTracker;
import com.taobao.tixel.api.android.Thumbnailer;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineItemViewHolder> {

    /**
     * Pixel width of one full item, read from a dimension resource.
     */
    private final float itemWidth;
    private float duration;
    private RecyclerView recyclerView;
    /**
     * Seconds covered by one item; with 1, each item is one second of video.
     */
    private float timePerItem = 1;
    private Thumbnailer thumbnailer;

    public TimelineAdapter(Context context, Thumbnailer thumbnailer) {
        setHasStableIds(true);
        this.thumbnailer = thumbnailer;
        this.itemWidth = context.getResources().getDimension(R.dimen.taopai_editor_effect_preview_image_width);
    }

    public void setDuration(float duration) {
        this.duration = duration;
        notifyDataSetChanged();
    }

    public void scrollToTime(float time) {
        if (null == this.recyclerView) {
            return;
        }

        // Skips while the list is dragged or settling, so a programmatic jump does not override an
        // ongoing scroll.
        if (this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager)this.recyclerView.getLayoutManager();
        int visibleItem = layoutManager.findFirstVisibleItemPosition();
        if (RecyclerView.NO_POSITION == visibleItem) {
            return;
        }

        // Example: timePerItem 1, itemWidth 100 and time 2.35 give position 2 and offset 35. The
        // negative offset then places item 2's left edge 35 pixels before the list start.
        int position = (int)Math.floor(time / this.timePerItem);
        int offset = Math.round((time - position * timePerItem) * this.itemWidth);

        layoutManager.scrollToPositionWithOffset(position, -offset);
    }

    @Override
    public TimelineItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TimelineItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return TimelineItemViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TimelineItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(TimelineItemViewHolder holder, int position) {
        float time = position * this.timePerItem;
        // The last item may cover less than timePerItem. For example, duration 4.5 gives item 4
        // half a second and half the width.
        float visibleTime = Math.min(this.timePerItem, this.duration - time);
        int requestSize = Math.round(visibleTime * this.itemWidth);
        holder.loadThumbnail(this.thumbnailer, time, requestSize);
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    public int getItemCount() {
        // Rounds up so that a partial last step still gets an item. Duration 0 gives no items.
        return (int)Math.ceil(this.duration / this.timePerItem);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取时间轴的起始位置到内容区 X 轴原点的距离。
     */
    public int getLeft() {
        if (null == this.recyclerView) {
            return 0;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager)this.recyclerView.getLayoutManager();
        int visibleItem = layoutManager.findFirstVisibleItemPosition();
        if (RecyclerView.NO_POSITION == visibleItem) {
            // With no visible item, the strip is taken to start at the view center.
            return this.recyclerView.getWidth() / 2;
        }

        RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(visibleItem);
        if (null == viewHolder) {
            SystemModuleTracker.TRACKER.trackViewHolderNotFound(visibleItem);
            return 0;
        }

        // Subtracts the widths of the items scrolled off before the first visible one from that
        // item's left edge. For example, item 3 at left -40 with width 100 gives -340.
        int additionalOffset = -Math.round(visibleItem * this.itemWidth);
        if (null != viewHolder.itemView) {
            additionalOffset += viewHolder.itemView.getLeft();
        }

        return additionalOffset;
    }

    /**
     * 获取当前指示条所指示的时间轴
     */
    public float getProgress() {
        if (null == this.recyclerView) {
            return 0;
        }

        // The indicator sits at the center of the list, so the child under the center point is the
        // current item.
        View view = this.recyclerView.findChildViewUnder(this.recyclerView.getWidth() / 2, this.recyclerView.getHeight() / 2);
        if (null == view) {
            return 0;
        }

        RecyclerView.ViewHolder viewHolder = this.recyclerView.getChildViewHolder(view);
        int position = viewHolder.getAdapterPosition();
        int offset = this.recyclerView.getWidth() / 2 - view.getLeft();
        // Example: item 2 whose left edge lies 60 pixels left of center, with width 100 and
        // timePerItem 1, gives (2 + 0.6) * 1 = 2.6 seconds.
        float time = (position + offset / this.itemWidth) * this.timePerItem;

        return time;
    }

    public int getWidth() {
        // Truncated to whole pixels. For example, duration 4.5 with width 100 and timePerItem 1
        // gives 450.
        int totalWidth = (int)(this.duration * this.itemWidth / this.timePerItem);
        return totalWidth;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
