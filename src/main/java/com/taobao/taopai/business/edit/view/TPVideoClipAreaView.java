/*
 * Implements a video trimming strip: a row of square thumbnails filled by a TimelineThumbnailer,
 * covered by a draggable overlay whose left margin and width map to clip start and end times
 * through mPxPerMs. setDuration must run first so mDuration is known, then initClipAreaOverlay
 * derives mPxPerMs and the width limits that the overlay methods and the drag listeners rely on.
 * Three touch listeners (left handle, right handle, whole overlay) edit the overlay's shared
 * LayoutParams and report new times through notifyVideoClipStartChanged and
 * notifyVideoClipEndChanged. Those two methods forward each time to the listener, cache it, and
 * refresh the duration label.
 */
package com.taobao.taopai.business.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.TPViewUtil;
import com.taobao.tixel.api.android.TimelineThumbnailer;

import java.util.ArrayList;
import java.util.List;

/**
 * All times passed in and reported are in the units of mDuration; pixel positions convert to them
 * by dividing by mPxPerMs.
 */
public class TPVideoClipAreaView extends FrameLayout {

    private static final String TAG = "VideoClipArea";

    private TimelineThumbnailer thumbnailer;
    private Context context;
    /**
     * Set to true only after setDuration has added the thumbnail views and handed the thumbnailer
     * its callback; volatile so a read from another thread sees the write.
     */
    private volatile boolean keyFrameFilled;
    private List<ImageView> mImageViewList = new ArrayList<ImageView>();
    private LinearLayout mImageContainer;
    private LinearLayout mDragAreaOverlay;
    private ImageView mLeftDragView;
    private ImageView mRightDragView;
    private TextView mTvClipTimeTip;
    private long mDuration;
    /**
     * Default only; setDuration replaces it with the requested count.
     */
    private int mImageCount = 7;
    /**
     * Pixels per time unit, set only in initClipAreaOverlay; every margin-to-time conversion
     * divides by it.
     */
    private double mPxPerMs;

    /**
     * Overlay width limit checked by the handle listeners; equals the full strip width when the
     * video is no longer than mMaxClipDuration.
     */
    private double mMaxClipAreaWidth;
    private int mMaxClipDuration = 60000;

    /**
     * Lower width limit for the handle listeners, equal to mMinClipDuration converted to pixels.
     */
    private double mMinClipAreaWidth;
    private int mMinClipDuration = 1000;
    private VideoClipAreaChangedListener mClipAreaChangedListener;
    /**
     * -1 means not yet reported; the label is refreshed only once both start and end are
     * non-negative and end is greater than start.
     */
    private long mClipStartTimeMiles = -1;
    private long mClipEndTimeMiles = -1;

    public TPVideoClipAreaView(Context context) {
        super(context);
        init(context);
    }

    public TPVideoClipAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TPVideoClipAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.taopai_view_clip_select_clip_area, this);
        mImageContainer = (LinearLayout) findViewById(R.id.ll_taopai_clip_local_video_key_frames_container);
        mDragAreaOverlay = (LinearLayout) findViewById(R.id.ll_taopai_clip_local_video_clip_area_overlay);
        mLeftDragView = (ImageView) findViewById(R.id.img_taopai_clip_local_video_indicator_start);
        mRightDragView = (ImageView) findViewById(R.id.img_taopai_clip_local_video_indicator_end);
        mTvClipTimeTip = (TextView) findViewById(R.id.tv_taopai_clip_local_video_video_cliped_duration);

        mLeftDragView.setOnTouchListener(new LeftDragTouchListener());
        mRightDragView.setOnTouchListener(new RightDragTouchListener());
        mDragAreaOverlay.setOnTouchListener(new CenterDragTouchListener());
    }

    public void setClipAreaChangedListener(VideoClipAreaChangedListener clipAreaChangedListener) {
        mClipAreaChangedListener = clipAreaChangedListener;
    }

    public void setMaxClipDuration(final int maxClipDuration) {
        this.mMaxClipDuration = maxClipDuration;
    }

    public void setMinClipDuration(final int minClipDuration) {
        this.mMinClipDuration = minClipDuration;
    }

    /**
     * The listener gets the value before it is cached, so the label shows the new range right
     * after the listener returns. Example: start 1500 with a cached end of 4000 gives (4000 -
     * 1500) / 1000 = 2.5, shown as "2.5s".
     */
    private void notifyVideoClipStartChanged(long clipStartTimeMiles) {
        if (mClipAreaChangedListener != null) {
            mClipAreaChangedListener.onClipStartChanged(clipStartTimeMiles);
        }
        mClipStartTimeMiles = clipStartTimeMiles;
        if (mClipStartTimeMiles >= 0 && mClipEndTimeMiles >= 0 && mClipEndTimeMiles > mClipStartTimeMiles) {
            String showTime = String
                .format("%.1f", (1.0 * (mClipEndTimeMiles - mClipStartTimeMiles)) / 1000);
            mTvClipTimeTip.setText(showTime + "s");
        }
    }



    /**
     * Mirrors notifyVideoClipStartChanged with the end time; the label needs a start already
     * cached, so an end reported first leaves it unchanged.
     */
    private void notifyVideoClipEndChanged(long clipEndTimeMiles) {
        if (mClipAreaChangedListener != null) {
            mClipAreaChangedListener.onClipEndChanged(clipEndTimeMiles);
        }
        mClipEndTimeMiles = clipEndTimeMiles;
        if (mClipEndTimeMiles >= 0 && mClipStartTimeMiles >= 0 && mClipEndTimeMiles > mClipStartTimeMiles) {
            String showTime = String
                .format("%.1f", (1.0 * (mClipEndTimeMiles - mClipStartTimeMiles)) / 1000);
            mTvClipTimeTip.setText(showTime + "s");
        }

    }

    /**
     * Indices outside the list are ignored. A non-null bitmap is copied with its own config as an
     * immutable bitmap, so the view keeps its own pixels apart from the bitmap object the
     * thumbnailer passed in.
     */
    private void setBitmapByIndex(TimelineThumbnailer thumbnailer, int idx, Bitmap source) {
        if (idx >= mImageViewList.size() || idx < 0) {
            return;
        }
        ImageView imageView = mImageViewList.get(idx);
        if (source == null) {
            imageView.setImageBitmap(null);
        } else {
            imageView.setImageBitmap(source.copy(source.getConfig(), false));
        }
    }

    public boolean isKeyFrameFilled() {
        return keyFrameFilled;
    }

    /**
     * A negative duration is stored and then stops the method, so no views are added and no
     * thumbnailing starts. Otherwise count square views are appended to the container and to
     * mImageViewList, one per thumbnail slot.
     */
    public void setDuration(TimelineThumbnailer thumbnailer, long duration, int count) {
        mDuration = duration;
        if (mDuration < 0) {
            return;
        }
        mImageCount = count;
        int imageViewWidth = context.getResources().getDimensionPixelSize(R.dimen.taopai_text_timeline_image_size);
        for (int i = 0; i < mImageCount; i++) {
            ImageView frameImageView = new ImageView(context);
            frameImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(imageViewWidth, imageViewWidth);
            mImageContainer.addView(frameImageView, params);
            mImageViewList.add(frameImageView);
        }
        keyFrameFilled = true;
        this.thumbnailer = thumbnailer;
        // The range handed to the thumbnailer is the duration multiplied by 1000, split into count
        // images whose index later selects the view in setBitmapByIndex.
        thumbnailer.setTimeRange(0, duration * 1000, count);
        thumbnailer.setImageSize(imageViewWidth);
        thumbnailer.setOnProgressCallback(new TimelineThumbnailer.OnProgressCallback() {
            @Override
            public void onProgress(TimelineThumbnailer thumbnailer, int imageIndex, Bitmap bitmap) {
                setBitmapByIndex(thumbnailer, imageIndex, bitmap);
            }
        });
        // Started only after range, size and callback are set, so every progress callback finds
        // its target view already in mImageViewList.
        thumbnailer.start();
    }


    /**
     * 从屏幕中线处开始显示裁剪区域
     */
    public void showInitClipAreaOverlay(int clipWidth) {
        // clipWidth is a duration converted to pixels with mPxPerMs. The overlay's left edge is
        // placed at the screen center: with a 1080 px screen and this view at x = 40 in the
        // window, leftMargin = 540 - 40 = 500.
        mDragAreaOverlay.setVisibility(VISIBLE);
        int[] viewLocation = new int[2];
        this.getLocationInWindow(viewLocation);
        int screenWidth = TPViewUtil.getScreenWidth(getContext());
        int leftMargin = screenWidth / 2 - viewLocation[0];
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.width = (int) (clipWidth * mPxPerMs);
        // The right margin takes the rest of this view's width so the overlay's margins and width
        // add up to getWidth().
        layoutParams.rightMargin = getWidth() - (int) (clipWidth * mPxPerMs) - leftMargin;
        mDragAreaOverlay.setLayoutParams(layoutParams);

        // The start time is the left margin's share of the view width times mDuration, not
        // leftMargin / mPxPerMs. Example: 500 px of a 1000 px view over 20000 gives 10000, and the
        // end is reported as 10000 + clipWidth.
        int clipTime = (int) (((1F * leftMargin) / getWidth()) * mDuration);
        notifyVideoClipStartChanged(clipTime);
        notifyVideoClipEndChanged(clipTime + clipWidth);
    }

    public void initClipAreaOverlay(int maxWidth, int defaultClipDuration) {
        // Example: maxWidth 1000 px and mDuration 100000 give 0.01 px per unit, so a 1000 min
        // duration is 10 px and a 60000 max duration is 600 px.
        mPxPerMs = (1.0 * maxWidth) / mDuration;
        mMinClipAreaWidth = mPxPerMs * mMinClipDuration;

        // 超过最大裁剪时长
        if (mDuration > mMaxClipDuration) {
            // Long videos cap the selectable width at the max duration and report the range 0 to
            // mMaxClipDuration; shorter ones allow the full strip and report 0 to mDuration.
            mMaxClipAreaWidth = mPxPerMs * mMaxClipDuration;

            int maxAreaWidth = (int) (mMaxClipDuration * mPxPerMs);
            FrameLayout.LayoutParams params = (LayoutParams) mDragAreaOverlay.getLayoutParams();
            params.width = (int) (mMaxClipDuration * mPxPerMs);
            params.rightMargin = maxWidth - maxAreaWidth;
            mDragAreaOverlay.setLayoutParams(params);

            notifyVideoClipStartChanged(0);
            notifyVideoClipEndChanged(mMaxClipDuration);
        } else {
            mMaxClipAreaWidth = mPxPerMs * mDuration;

            notifyVideoClipStartChanged(0);
            notifyVideoClipEndChanged(mDuration);
        }

        // 设置到默认值
        int defaultAreaWidth = (int) (defaultClipDuration * mPxPerMs);
        // The overlay is then resized to the default duration, and only the end is reported again.
        // The start stays 0 from the branch above, and the left margin is left as it was.
        FrameLayout.LayoutParams params = (LayoutParams) mDragAreaOverlay.getLayoutParams();
        params.width = (int) (defaultClipDuration * mPxPerMs);
        params.rightMargin = maxWidth - defaultAreaWidth;
        mDragAreaOverlay.setLayoutParams(params);
        notifyVideoClipEndChanged(defaultClipDuration);
    }

    public void hideClipAreaOverlay() {
        // The null check lets this run before init has found the overlay; hiding does not reset
        // the cached clip times.
        if (mDragAreaOverlay != null && mDragAreaOverlay.getVisibility() == VISIBLE) {
            mDragAreaOverlay.setVisibility(GONE);
        }
    }

    /**
     * Converts a start/end range to overlay margins. Example: start 2000, end 8000 at 0.05 px per
     * unit gives leftMargin 100, width 300 and rightMargin getWidth() - 400.
     */
    public void showDragOverlayRange(int start, int end) {
        mDragAreaOverlay.setVisibility(VISIBLE);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
        layoutParams.leftMargin = (int) (start * mPxPerMs);
        layoutParams.width = (int) ((end - start) * mPxPerMs);
        layoutParams.rightMargin = getWidth() - (int) (end * mPxPerMs);
        mDragAreaOverlay.setLayoutParams(layoutParams);

        notifyVideoClipStartChanged(start);
        notifyVideoClipEndChanged(end);
    }

    // 中间movable view
    private class CenterDragTouchListener implements View.OnTouchListener {

        private float initialRightMargin;
        private float initialLeftMargin;
        private float mStartX;

        /**
         * Returning true for ACTION_DOWN makes the view receive the rest of the gesture even
         * though later events return false.
         */
        @Override public boolean onTouch(View v, MotionEvent event) {
            final int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (mClipAreaChangedListener != null) {
                        mClipAreaChangedListener.onDragStart();
                    }
                    mStartX = event.getRawX();
                    LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    initialRightMargin = layoutParams.rightMargin;
                    initialLeftMargin = layoutParams.leftMargin;
                    return true;
                }

                // CANCEL and UP fall through into default, so after onDragEnd the touch origin is
                // also cleared.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (mClipAreaChangedListener != null) {
                        mClipAreaChangedListener.onDragEnd();
                    }
                }

                default:
                    mStartX = 0;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    float currentTouchX = event.getRawX();

                    // delta is measured from the last accepted event, because mStartX only
                    // advances after a move is applied; a rejected move keeps adding up until it
                    // fits.
                    float delta = currentTouchX - mStartX;

                    // 左侧越界
                    if (initialLeftMargin + delta < 0) {
                        break;
                    }

                    // 右侧越界
                    if (initialRightMargin - delta < 0) {
                        break;
                    }

                    initialLeftMargin += delta;
                    initialRightMargin -= delta;

                    LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    layoutParams.rightMargin = Math.round(initialRightMargin);
                    layoutParams.leftMargin = Math.round(initialLeftMargin);

                    mDragAreaOverlay.setLayoutParams(layoutParams);
                    mStartX = event.getRawX();

                    // The time updates, and so the label refresh, happen only when a listener is
                    // set.
                    if (mClipAreaChangedListener != null) {
                        long preClipStartTimeMiles = Math.round(initialLeftMargin / mPxPerMs);
                        notifyVideoClipStartChanged(preClipStartTimeMiles);

                        // The end uses the overlay width, which this listener never changes, so it
                        // moves by exactly as much as the start.
                        long preClipEndTimeMiles = Math.round((layoutParams.leftMargin + layoutParams.width) / mPxPerMs);
                        notifyVideoClipEndChanged(preClipEndTimeMiles);
                    }
                    break;
                }
            }
            return false;
        }
    }

    // 左侧movable view
    private class LeftDragTouchListener implements View.OnTouchListener {
        private float mStartX;
        private float mClipAreaWidth;
        private boolean toastShown = false;
        private float initialLeftMargin;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = MotionEventCompat.getActionMasked(event);

            Log.e(TAG, "[LeftDragTouchListener] mClipAreaWidth: " + mClipAreaWidth);

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (mClipAreaChangedListener != null) {
                        mClipAreaChangedListener.onDragStart();
                    }

                    mStartX = event.getRawX();
                    // The width is read from the laid-out view at touch down and tracked as a
                    // float afterward, so rounding in LayoutParams does not build up over the
                    // drag.
                    mClipAreaWidth = mDragAreaOverlay.getWidth();
                    LayoutParams mDragAreaOverlayLayoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    initialLeftMargin = mDragAreaOverlayLayoutParams.leftMargin;
                    toastShown = false;
                    return true;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (mClipAreaChangedListener != null) {
                        mClipAreaChangedListener.onDragEnd();
                    }
                }

                default:
                    mStartX = 0;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    float currentTouchX = event.getRawX();
                    float delta = currentTouchX - mStartX;

                    // 最大间隔
                    if (mClipAreaWidth - delta > mMaxClipAreaWidth) {
                        if (!toastShown) {
                            ToastUtil.toastShow(getContext(), "已达最大时长");
                            toastShown = true;
                            return true;
                        }
                        break;
                    }

                    // 最小间隔
                    if (mClipAreaWidth - delta < mMinClipAreaWidth) {
                        if (!toastShown) {
                            ToastUtil.toastShow(getContext(), "已达最小时长");
                            toastShown = true;
                            return true;
                        }
                        break;
                    }

                    // 左侧越界
                    if (initialLeftMargin + delta < 0) {
                        break;
                    }

                    initialLeftMargin += delta;
                    mClipAreaWidth -= delta;

                    LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    layoutParams.leftMargin = Math.round(initialLeftMargin);
                    layoutParams.width = Math.round(mClipAreaWidth);

                    Log.e(TAG, "[LeftDragTouchListener] mClipAreaWidth after change: " + mClipAreaWidth);

                    mDragAreaOverlay.setLayoutParams(layoutParams);
                    mStartX = event.getRawX();

                    Log.e(TAG, "[LeftDragTouchListener] mStartX after change: " + mStartX);

                    if (mClipAreaChangedListener != null) {
                        // The start time comes from the float margin, not the rounded LayoutParams
                        // value.
                        long preClipStartTimeMiles = Math.round(initialLeftMargin / mPxPerMs);
                        notifyVideoClipStartChanged(preClipStartTimeMiles);
                    }

                    break;
                }
            }
            return true;
        }
    }

    // 右侧movable view
    private class RightDragTouchListener implements View.OnTouchListener {

        private float initialRightMargin;
        private float mClipAreaWidth;
        private float mStartX;
        private boolean toastShown;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = MotionEventCompat.getActionMasked(event);

            Log.e(TAG, "[LeftDragTouchListener] mClipAreaWidth: " + mClipAreaWidth);

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (mClipAreaChangedListener != null) {
                        mClipAreaChangedListener.onDragStart();
                    }

                    mStartX = event.getRawX();
                    mClipAreaWidth = mDragAreaOverlay.getWidth();
                    LayoutParams mDragAreaOverlayLayoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    initialRightMargin = mDragAreaOverlayLayoutParams.rightMargin;
                    toastShown = false;
                    return true;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (mClipAreaChangedListener != null) {
                        mClipAreaChangedListener.onDragEnd();
                    }
                }

                default:
                    mStartX = 0;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    float currentTouchX = event.getRawX();

                    float delta = currentTouchX - mStartX;

                    LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();

                    // 最大值
                    if (mClipAreaWidth + delta > mMaxClipAreaWidth) {
                        if (!toastShown) {
                            ToastUtil.toastShow(getContext(), "已达最大时长");
                            toastShown = true;
                        }
                        break;
                    }

                    // 最小值
                    if (mClipAreaWidth + delta < mMinClipAreaWidth) {
                        if (!toastShown) {
                            ToastUtil.toastShow(getContext(), "已达最小时长");
                            toastShown = true;
                        }
                        break;
                    }

                    // 右侧越界
                    if (initialRightMargin - delta < 0) {
                        break;
                    }

                    // Clearing the flag here lets the limit toast show again if the user comes
                    // back to a limit later in the same gesture.
                    toastShown = false;
                    initialRightMargin -= delta;
                    mClipAreaWidth += delta;

                    layoutParams.rightMargin = Math.round(initialRightMargin);
                    layoutParams.width = Math.round(mClipAreaWidth);

                    Log.e(TAG, "[LeftDragTouchListener] mClipAreaWidth after change: " + mClipAreaWidth);

                    mDragAreaOverlay.setLayoutParams(layoutParams);

                    mStartX = event.getRawX();

                    Log.e(TAG, "[LeftDragTouchListener] mStartX after change: " + mStartX);

                    if (mClipAreaChangedListener != null) {
                        // End = (left margin + width) / mPxPerMs. Example: 100 px + 300 px at 0.05
                        // px per unit gives 8000.
                        long preClipEndTimeMiles = Math.round((layoutParams.leftMargin + mClipAreaWidth) / mPxPerMs);
                        notifyVideoClipEndChanged(preClipEndTimeMiles);
                    }
                    break;
                }
            }
            return false;
        }
    }

    /**
     * onDragStart and onDragEnd bracket each gesture on any of the three drag targets
     * (ACTION_DOWN, then UP or CANCEL); the clip callbacks carry times in the units of mDuration
     * and may fire on every accepted move.
     */
    public interface VideoClipAreaChangedListener {

        void onDragStart();

        void onDragEnd();

        void onClipStartChanged(long preClipStartTimeMiles);

        void onClipEndChanged(long preClipEndTimeMiles);
    }

}
