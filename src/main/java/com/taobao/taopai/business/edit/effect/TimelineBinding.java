/*
 * Keeps the playback Timeline in step with the thumbnail strip. Dragging pauses playback and seeks
 * to the time under the center on each horizontal move. Coming to rest seeks once more, so the
 * final position after a fling is applied.
 */
package com.taobao.taopai.business.edit.effect;

import android.support.v7.widget.RecyclerView;

import com.taobao.taopai.business.edit.Timeline;

public class TimelineBinding extends RecyclerView.OnScrollListener {

    private final Timeline timeline;
    private final TimelineAdapter timelineAdapter;

    public TimelineBinding(Timeline timeline, TimelineAdapter timelineAdapter) {
        this.timelineAdapter = timelineAdapter;
        this.timeline = timeline;
    }

    private void syncTimeline() {
        float progress = this.timelineAdapter.getProgress();
        this.timeline.seekToSeconds(progress);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            // Nothing happens while settling; the seek waits until the list is idle.
            case RecyclerView.SCROLL_STATE_IDLE:
                syncTimeline();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                this.timeline.pause();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Moves with no horizontal change do not change the time.
        if (0 == dx) {
            return;
        }

        switch (recyclerView.getScrollState()) {
            // Only drag moves seek live; settling moves fall into the same break and are skipped.
            case RecyclerView.SCROLL_STATE_DRAGGING:
                syncTimeline();
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }
    }
}
