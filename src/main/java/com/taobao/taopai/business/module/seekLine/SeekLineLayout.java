/*
 * Builds a trimming timeline: a horizontal RecyclerView strip of frame thumbnails (or wave images
 * when there is no video), a RangeSeekBar laid over it to pick a window in milliseconds, and an
 * ImageView that moves across the window as a playhead. initData must be called first, since it
 * builds the frame list, the adapter, the item decoration and a new RangeSeekBar, and starts the
 * thumbnailer in video mode. Dragging a handle or scrolling the strip updates leftProgress and
 * rightProgress. While handTouched is set, these reach SeekTimelineCallback as seekTo during the
 * drag and restart when it ends. restart and updateCurrentTimeMillis drive positionAnim, which
 * moves the playhead over the selected duration.
 */
package com.taobao.taopai.business.module.seekLine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.util.ScreenUtils;
import com.taobao.taopai.utils.TPViewUtil;
import com.taobao.tixel.api.android.TimelineThumbnailer;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SeekLineLayout extends FrameLayout {
    /**
     * Optional listener; every use checks it for null, so the view works without one.
     */
    SeekTimelineCallback mSeekTimelineCallback;
    private RangeSeekBar mRangeSeekBar;
    /**
     * Drawable resources for the two wave styles and the three seek bar handles, plus two colors
     * where -1 means the color has not been resolved yet.
     */
    int defaultWaveRes = R.drawable.taopai_music_wave_frame_gray, confirmWaveRes = R.drawable.taopai_music_wave_frame, seekBarLeftRes = R.drawable.lf_ic_handle_left, seekBarRightRes = R.drawable.lf_ic_handle_right, seekBarLRCenterRes = R.drawable.lf_ic_handle_center, colorShader = -1, colorAttr = -1;
    /**
     * Shortest window the RangeSeekBar lets the user select, passed to it in initData.
     */
    private long minCutTime = 3000;
    private ImageView mPositionImageView;
    private RecyclerView mFrameRecycleView;
    private FrameLayout mSeekChooseLayout;
    private LinearLayout mSeekBarLayout;
    private ClipVideoFrameAdapter mFrameAdapter;
    private List<ClipVideoFrameAdapter.FrameInfo> mFrameInfoList = new ArrayList<>();
    private long sourceDurationMs;
    private long maxDurationMs;
    /**
     * Start and end of the preselected window in ms; 0 means use the default edges from initData.
     */
    private long surceStartMs;
    private long sorceEndMs;
    /**
     * Strip scroll offset in ms, recomputed from the pixel scroll in onScrolled and added to
     * handle values to get source times.
     */
    private long scrollPos;
    /**
     * Same offset as scrollPos but assigned only in initData, so it keeps the initial scroll while
     * the user scrolls; callers choose between the two by passing autoFrame.
     */
    private long scrollMs;
    private boolean autoFrame;
    /**
     * Pixel/ms conversion factors across the frame cells: with 10 cells of 100px over a 15000ms
     * window, averagePxMs is 1/15 and averageMsPx is 15.
     */
    private float averagePxMs;
    private float averageMsPx;
    private boolean fullScreen;
    /**
     * Set while the view is in a window; positionAnim does nothing otherwise.
     */
    private boolean attatched;
    /**
     * When true, updateCurrentTimeMillis does not loop back to the window start at the window end.
     */
    private boolean autoplay;
    private int mScaledTouchSlop;

    private TimelineThumbnailer mThumbnailer;
    private Disposable mThumbnailerJob;

    private ValueAnimator animator;
    /**
     * Turns handle movement into source times by adding the scroll offset to the bar values.
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener mOnRangeSeekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb, boolean autoFrame) {
            leftProgress = (autoFrame ? scrollMs : scrollPos) + minValue;
            rightProgress = (autoFrame ? scrollMs : scrollPos) + maxValue;
            switch (action) {
                // From DOWN until UP, seekTo and restart forward to the callback.
                case MotionEvent.ACTION_DOWN:
                    handTouched = true;
                    break;
                // restart runs before handTouched is cleared because it only notifies the callback
                // while handTouched is true.
                case MotionEvent.ACTION_UP:
                    restart(autoFrame);
                    handTouched = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Seeks to whichever edge is being dragged so the preview shows the frame
                    // under that handle.
                    if (RangeSeekBar.Thumb.MAX == pressedThumb) {
                        seekTo((int) rightProgress);
                    } else {
                        seekTo((int) leftProgress);
                    }
                    break;
            }
            // In non-video mode, reports the window length capped at 3000 when the bar says it hit
            // its minimum.
            if (isMin && !autoFrame && mSeekTimelineCallback != null) {
                mSeekTimelineCallback.reachMin(Math.min(3000, rightProgress - leftProgress));
            }
        }

        @Override
        public void onReachMin(long minValue) {
            if (mSeekTimelineCallback != null) {
                mSeekTimelineCallback.reachMin(Math.min(3000, rightProgress - leftProgress));
            }
        }
    };
    private long leftProgress;
    private long rightProgress;
    private long lastleftOffset = 0;
    private long lastRightOffset = 0;
    private int lastScrollX;
    /**
     * minCount is the number of frame cells covering one maxDurationMs window; rangePerCount is
     * how many cells fit across the usable screen width.
     */
    private int minCount = 10;
    private int rangePerCount = 10;
    /**
     * True while a handle or the strip is being dragged; seekTo and restart reach the callback
     * only while it is set.
     */
    boolean handTouched = false;
    /**
     * Pixels left over when the usable width is divided into rangePerCount integer-width cells,
     * added back when converting scroll pixels to ms.
     */
    private int addValue;

    public SeekLineLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SeekLineLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekLineLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The strip scrolls horizontally and every scroll goes through mFrameScollListener.
     */
    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_seek_timeline, this);

        mSeekChooseLayout = (FrameLayout) findViewById(R.id.seek_timeline_choose_layout);
        mPositionImageView = (ImageView) findViewById(R.id.seek_timeline_choose_imageview);
        mFrameRecycleView = findViewById(R.id.seek_timeline_choose_recycleview);
        mSeekBarLayout = (LinearLayout) findViewById(R.id.seek_timeline_choose_seekBarLayout);

        mFrameRecycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mFrameRecycleView.addOnScrollListener(mFrameScollListener);
    }

    private void initSeekbar() {
    }

    /**
     * Returns the strip's pixel scroll from the first visible child, assuming all cells share its
     * width: at position 3 with width 100 and left -40 it gives 300 + 40 = 340.
     */
    private int getScrollXDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mFrameRecycleView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        if (null == firstVisibleChildView) {
            return 0;
        }
        int itemWidth = firstVisibleChildView.getWidth();
        //滚动的0位置即第一个ItemView位置
        //滚动距离 = 一共滚动的条目的距离 + 当前ItemView已滚动的距离
        return itemWidth * position - firstVisibleChildView.getLeft();
    }

    /**
     * Runs per finished thumbnail; index matches the frame slot in mFrameInfoList, and a null
     * image leaves that slot unchanged.
     */
    private void onThumbnailerProgress(TimelineThumbnailer thread, int index, Bitmap image) {
        if (null != image) {
            mFrameInfoList.get(index).bitmap = image;
            mFrameAdapter.notifyItemChanged(index);
        }
    }

    private void restart(boolean whileDragEnd) {
        restart(whileDragEnd, false);
    }

    /**
     * The callback hears the restart only during a touch or when forced; the running animator is
     * cancelled first so the new one starts from the left edge.
     */
    private void restart(boolean whileDragEnd, boolean force) {
        if (mSeekTimelineCallback != null && (handTouched || force)) {
            mSeekTimelineCallback.restart((int) leftProgress, whileDragEnd);
        }
        mPositionImageView.clearAnimation();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        positionAnim(whileDragEnd);
    }

    /**
     * Hides the playhead while seeking; positionAnim shows it again.
     */
    private void seekTo(int position) {
        if (mSeekTimelineCallback != null && handTouched) {
            mSeekTimelineCallback.seekTo(position);
        }
        mPositionImageView.setVisibility(GONE);
    }

    public void initData(TimelineThumbnailer thumbnailer, long sourceDurationMs, long maxDurationMs) {
        initData(thumbnailer, sourceDurationMs, maxDurationMs, 0, sourceDurationMs, 0, true);
    }

    public void initData(TimelineThumbnailer thumbnailer, long sourceDurationMs, long maxDurationMs, long surceStartMs, long sorceEndMs, long scrollPos) {
        initData(thumbnailer, sourceDurationMs, maxDurationMs, surceStartMs, sorceEndMs, scrollPos, true);
    }

    /**
     * Rebuilds the whole timeline; each call discards the previous adapter, decoration, seek bar
     * and thumbnail job.
     */
    public void initData(TimelineThumbnailer thumbnailer, long sourceDurationMs, long maxDurationMs, long surceStartMs, long sorceEndMs, long scrollPos, boolean autoFrame) {
        this.sourceDurationMs = sourceDurationMs;
        this.maxDurationMs = maxDurationMs;
        this.surceStartMs = surceStartMs;
        this.sorceEndMs = sorceEndMs;
        this.scrollPos = scrollPos;
        this.scrollMs = scrollPos;
        this.autoFrame = autoFrame;
        mPositionImageView.setVisibility(this.sourceDurationMs == 0 ? GONE : VISIBLE);
        // No source gives 11 cells, a source within one window gives minCount, and longer ones
        // scale: 45000ms with a 15000ms window gives ceil(3 * 10) = 30 cells.
        int frameNumber = sourceDurationMs == 0 ? 11 : sourceDurationMs <= maxDurationMs ? minCount : (int) Math.ceil((double) sourceDurationMs / maxDurationMs * minCount);
        // The old job is stopped before the list is rebuilt, so its progress callbacks do not
        // write into the new slots.
        if (mThumbnailerJob != null) {
            mThumbnailerJob.dispose();
            mThumbnailerJob = null;
        }
        mFrameInfoList.clear();
        for (int idx = 0; idx < frameNumber; idx++) {
            ClipVideoFrameAdapter.FrameInfo frameInfo = new ClipVideoFrameAdapter.FrameInfo();
            // Only the last cell of a longer source is scaled to the time it covers; with 20000ms,
            // 15000ms and 14 cells it is (20000 - 1500 * 13) / 1500 = 0.33 of a cell, with integer
            // division for maxDurationMs / minCount.
            if (frameNumber > minCount && idx == frameNumber - 1) {
                frameInfo.scale = (float) (sourceDurationMs - maxDurationMs / minCount * idx) / (maxDurationMs / minCount);
            }
            mFrameInfoList.add(frameInfo);
        }
        int res = 0;
        if (sourceDurationMs == 0) {
            res = defaultWaveRes;
        } else {
            res = confirmWaveRes;
        }

        // Cell width is the screen width minus 24dp, split over rangePerCount, truncated to whole
        // pixels.
        int width = (ScreenUtils.getScreenWidth(getContext()) - TPViewUtil.dip2px(getContext(), 24)) / rangePerCount;
        mFrameAdapter = new ClipVideoFrameAdapter(mFrameInfoList, width, getContext(), autoFrame ? ClipVideoFrameAdapter.Type.TYPE_VIDEO : ClipVideoFrameAdapter.Type.TYPE_MUSIC, res);
        mFrameRecycleView.setAdapter(mFrameAdapter);
        mFrameAdapter.notifyDataSetChanged();
        if (autoFrame) {
            this.mThumbnailer = thumbnailer;
            // Requests one thumbnail per cell over the full source, with the duration multiplied
            // by 1000 for the thumbnailer's time unit.
            this.mThumbnailer.setTimeRange(0, this.sourceDurationMs * 1000, frameNumber);
            int size = getResources().getDimensionPixelSize(R.dimen.taopai_editor_preview_image_width);
            this.mThumbnailer.setImageSize(size);
            this.mThumbnailer.setOnProgressCallback(this::onThumbnailerProgress);
            mThumbnailerJob = this.mThumbnailer.start();
        }
        ClipVideoItemDecoration clipVideoItemDecoration = new ClipVideoItemDecoration(sourceDurationMs == 0 ? 0 : TPViewUtil.dip2px(getContext(), 12), frameNumber);
        // Removes the decoration from a previous call so repeated initData calls do not stack
        // offsets.
        if (hasItemDecoration() && null != mFrameRecycleView.getItemDecorationAt(0)) {
            mFrameRecycleView.removeItemDecoration(mFrameRecycleView.getItemDecorationAt(0));
        }
        mFrameRecycleView.addItemDecoration(clipVideoItemDecoration);
        // set point for max position
        leftProgress = 0;
        // The window starts at 0 and spans at most maxDurationMs.
        rightProgress = this.sourceDurationMs > maxDurationMs ? maxDurationMs : this.sourceDurationMs;
        // Pixels per ms over the full usable width, unlike averagePxMs which uses the summed cell
        // widths; e.g. 1008px over 15000ms.
        float rangeAll = (ScreenUtils.getScreenWidth(getContext()) - TPViewUtil.dip2px(getContext(), 24)) * 1.0f / (rightProgress - leftProgress);
        addValue = (ScreenUtils.getScreenWidth(getContext()) - TPViewUtil.dip2px(getContext(), 24)) - width * minCount;

        averagePxMs = width * minCount * 1.0f / (rightProgress - leftProgress);
        averageMsPx = (rightProgress - leftProgress) / (width * minCount * 1.0f);
        // A fresh RangeSeekBar is created on each call so it picks up the current range and
        // resources.
        if (mRangeSeekBar != null) {
            mSeekBarLayout.removeView(mRangeSeekBar);
        }
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.custom_attr_color, typedValue, true);

        // -1 marks the color as unset. The theme color is read only once into colorAttr and
        // also becomes colorShader unless one was set.
        if (colorAttr == -1) {
            colorAttr = ContextCompat.getColor(getContext(), typedValue.resourceId);
        }
        if (colorShader == -1) {
            colorShader = colorAttr;
        }
        mRangeSeekBar = new RangeSeekBar(getContext(), leftProgress, rightProgress, seekBarLeftRes, seekBarRightRes, seekBarLRCenterRes, colorShader, colorAttr);
        mRangeSeekBar.setVisibility(sourceDurationMs == 0 ? GONE : VISIBLE);
        mSeekBarLayout.addView(mRangeSeekBar);
        mRangeSeekBar.setAbsoluteMinValuePrim(leftProgress);
        mRangeSeekBar.setAbsoluteMaxValuePrim(rightProgress);
        mRangeSeekBar.setSelectedMinValue(leftProgress);
        mRangeSeekBar.setSelectedMaxValue(rightProgress);
        mRangeSeekBar.setMin_cut_time(minCutTime);
        mRangeSeekBar.setNotifyWhileDragging(true);
        mRangeSeekBar.setOnRangeSeekBarChangeListener(mOnRangeSeekBarChangeListener);
        mRangeSeekBar.setShowTime(autoFrame);
        // Nonzero start and end override the default window edges.
        long max = sorceEndMs != 0 ? sorceEndMs : rightProgress;
        long min = surceStartMs != 0 ? surceStartMs : leftProgress;
        // Handle positions are relative to the visible strip, so the scroll offset is subtracted
        // unless fullScreen; then the strip scrolls by the same offset in pixels.
        mRangeSeekBar.setNormalizedInValue(rangeAll * (min - (fullScreen ? 0 : scrollPos)), rangeAll * (max - (fullScreen ? 0 : scrollPos)));
        mFrameRecycleView.smoothScrollBy((int) (scrollPos * rangeAll), 0);
    }

    /**
     * Stores fullScreen before delegating, since the other overload reads it when placing the
     * handles.
     */
    public void initData(TimelineThumbnailer thumbnailer, long sourceDurationMs, long maxDurationMs, long surceStartMs, long sorceEndMs, long scrollPos, boolean autoFrame, boolean fullScreen) {
        this.fullScreen = fullScreen;
        initData(thumbnailer, sourceDurationMs, maxDurationMs, surceStartMs, sorceEndMs, scrollPos, autoFrame);
    }

    /**
     * Returns 0 before initData; otherwise the selected minimum plus scrollPos, a source time in
     * ms.
     */
    public long getLeftProgress() {
        if (mRangeSeekBar == null) {
            return 0;
        }
        return mRangeSeekBar.getSelectedMinValue() + scrollPos;
    }

    /**
     * The flag picks scrollMs (the initial offset) or scrollPos (the current scroll) as the
     * offset.
     */
    public long getLeftProgress(boolean autoFrame) {
        if (mRangeSeekBar == null) {
            return 0;
        }
        return mRangeSeekBar.getSelectedMinValue() + (autoFrame ? scrollMs : scrollPos);
    }

    public long getRightProgress() {
        if (mRangeSeekBar == null) {
            return 0;
        }
        return mRangeSeekBar.getSelectedMaxValue() + scrollPos;
    }

    public long getRightProgress(boolean autoFrame) {
        if (mRangeSeekBar == null) {
            return 0;
        }
        return mRangeSeekBar.getSelectedMaxValue() + (autoFrame ? scrollMs : scrollPos);
    }

    public long getScrollPos(boolean autoFrame) {
        return autoFrame ? scrollMs : scrollPos;
    }

    public long getScrollPos() {
        return scrollPos;
    }

    /**
     * An exception from the lookup counts as having no decoration.
     */
    public boolean hasItemDecoration() {
        try {
            return mFrameRecycleView.getItemDecorationAt(0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attatched = true;
    }

    /**
     * Drops the animator so the next updateCurrentTimeMillis creates a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attatched = false;
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    /**
     * Stops thumbnail generation; call it when the owner is torn down.
     */
    public void onDestroy() {
        if (mThumbnailerJob != null) {
            mThumbnailerJob.dispose();
            mThumbnailerJob = null;
        }
    }

    public void destroy() {
        mSeekChooseLayout.removeAllViews();
        mSeekChooseLayout.destroyDrawingCache();
    }

    /**
     * Must follow initData, which creates mRangeSeekBar.
     */
    public void setTouchEnable(boolean enabled) {
        mRangeSeekBar.setTouchEnable(enabled);
    }

    /**
     * At or past the window end, non-autoplay forces a restart that notifies the callback and
     * restarts the playhead; autoplay returns without changing anything. The animator is also
     * created when missing.
     */
    public void updateCurrentTimeMillis(int currentTime) {
        if (currentTime >= rightProgress) {
            if (!autoplay) {
                restart(false, true);
            } else {
                return;
            }
        }
        if (animator == null) {
            positionAnim();
            return;
        }
    }

    /**
     * Turns strip scrolling into a new scrollPos and shifted progress while the user drives it.
     */
    private final RecyclerView.OnScrollListener mFrameScollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (handTouched) {
                int dscroll = getScrollXDistance();
                // Skips changes smaller than mScaledTouchSlop pixels since the last handled
                // scroll.
                if (Math.abs(lastScrollX - dscroll) < mScaledTouchSlop) {
                    return;
                }
                // A distance of exactly -12dp counts as the strip start. Otherwise the 12dp and
                // addValue are added back before scaling, e.g. 15 * (340 + 36 + 8) = 5760ms at
                // density 3.
                if (dscroll == -TPViewUtil.dip2px(getContext(), 12)) {
                    scrollPos = 0;
                } else {
                    scrollPos = (long) (averageMsPx * (dscroll + TPViewUtil.dip2px(getContext(), 12) + addValue));
                }
                // The handles keep their positions on screen, so both edges move by the scroll
                // offset.
                leftProgress = mRangeSeekBar.getSelectedMinValue() + scrollPos;
                rightProgress = mRangeSeekBar.getSelectedMaxValue() + scrollPos;
                lastScrollX = dscroll;
                seekTo((int) leftProgress);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // Records the edges when a drag starts so IDLE can tell whether the drag changed
                // them.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    lastleftOffset = leftProgress;
                    lastRightOffset = rightProgress;
                    handTouched = true;
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
                // Restarts playback only if the drag moved an edge, then ends the touch so later
                // programmatic scrolls do not seek.
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (handTouched) {
                        if (lastleftOffset != leftProgress) {
                            restart(false);
                        }

                        if (lastRightOffset != rightProgress) {
                            restart(false);
                        }
                        handTouched = false;
                    }


                    break;
            }
        }
    };

    public void positionAnim() {
        positionAnim(false);
    }

    /**
     * Animates the playhead's left margin linearly from the left edge (14dp inset) to the right
     * edge (8dp inset) in pixels. The duration equals the window length in ms, so it keeps pace
     * with playback: 0..15000ms at density 3 gives margins 42 to 1024 over 15000ms. No animator is
     * made for an empty window or while detached.
     */
    public void positionAnim(boolean autoFrame) {
        if (attatched) {
            mPositionImageView.setVisibility(sourceDurationMs == 0 ? GONE : VISIBLE);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPositionImageView.getLayoutParams();
            int leftMargin = (int) (TPViewUtil.dip2px(getContext(), 14) + (leftProgress - (autoFrame ? scrollMs : scrollPos)) * averagePxMs);
            int rightMagin = (int) (TPViewUtil.dip2px(getContext(), 8) + (rightProgress - (autoFrame ? scrollMs : scrollPos)) * averagePxMs);
            if (rightProgress - scrollPos - (leftProgress - scrollPos) > 0) {
                animator = ValueAnimator.ofInt(leftMargin, rightMagin).setDuration(rightProgress - scrollPos - (leftProgress - scrollPos));
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.leftMargin = (int) animation.getAnimatedValue();
                        mPositionImageView.setLayoutParams(params);
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * Pauses or resumes the playhead animation to follow the player.
     */
    public void setTargetPlaying(boolean targetPlaying) {
        if (targetPlaying) {
            if (animator != null && animator.isPaused()) {
                animator.resume();
            }
        } else {
            if (animator != null && animator.isRunning()) {
                animator.pause();
            }
        }
    }

    public void setSeekTimelineCallback(SeekTimelineCallback mSeekTimelineCallback) {
        this.mSeekTimelineCallback = mSeekTimelineCallback;
    }

    public void setAutoPlay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    /**
     * Values of 0 or less keep the current resource. A given color goes to colorShader, which
     * initData then keeps instead of replacing it with the theme color. An existing bar is updated
     * at once.
     */
    public void setCustomSeekbarRes(int seekBarLeftRes, int seekBarRightRes, int seekBarLRCenterRes, int colorRes) {
        if (seekBarLeftRes > 0) {
            this.seekBarLeftRes = seekBarLeftRes;
        }
        if (seekBarRightRes > 0) {
            this.seekBarRightRes = seekBarRightRes;
        }
        if (seekBarLRCenterRes > 0) {
            this.seekBarLRCenterRes = seekBarLRCenterRes;
        }
        if (colorRes > 0) {
            colorShader = ContextCompat.getColor(getContext(), colorRes);
        }
        if (mRangeSeekBar != null) {
            mRangeSeekBar.setCustomRes(this.seekBarLeftRes, this.seekBarRightRes, this.seekBarLRCenterRes, colorShader, colorAttr);
        }
    }

    /**
     * Takes effect at the next initData, which builds the adapter with these wave resources.
     */
    public void setCustomSeekLineRes(int defaultWaveRes, int confirmWaveRes) {
        if (defaultWaveRes > 0) {
            this.defaultWaveRes = defaultWaveRes;
        }
        if (confirmWaveRes > 0) {
            this.confirmWaveRes = confirmWaveRes;
        }
    }

    /**
     * Must follow initData, which creates mRangeSeekBar.
     */
    public void setShowTime(boolean showTime) {
        mRangeSeekBar.setShowTime(showTime);
    }


    /**
     * seekTo gets source ms during drags, restart gets the window start when playback should begin
     * again, and reachMin gets the window length capped at 3000.
     */
    public interface SeekTimelineCallback {
        void seekTo(int pos);

        void restart(int pos, boolean autoFrame);

        void reachMin(long currentRange);
    }


}
