package com.taobao.taopai.business.record.videopicker;

import android.annotation.SuppressLint;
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
import com.taobao.taopai.business.util.MediaUtil;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.thread.UIPoster;
import com.taobao.taopai.utils.TPLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频选择区间
 */
public class SelectClipAreaView extends FrameLayout {
    private static final String TAG = "ClipArea";
    private LinearLayout mImageContainer;
    private LinearLayout mDragAreaOverlay;
    private ImageView mLeftDragView, mRightDragView;
    private TextView mTvClipTimeTip;
    private List<ImageView> mImageViewList = new ArrayList<ImageView>();
    private VideoClipAreaChangedListener mClipAreaChangedListener;

    private long mDuration;
    private double mPxPerMs;
    /**
     * -1 means not yet set. The duration label updates only once both values are non-negative and
     * end is greater than start.
     */
    private long mClipStartTimeMiles = -1;
    private long mClipEndTimeMiles = -1;
    private int mMaxClipDuration = 180000;
    private int mMinClipDuration = 1000;
    private double mMaxClipAreaWidth;
    private double mMinClipAreaWidth;
    private String mVideoPath;

    private final static int IMAGE_MAX_COUNT = 7;
    private int mImageCount = IMAGE_MAX_COUNT;

    public SelectClipAreaView(Context context) {
        super(context);
        init(context);
    }

    public SelectClipAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectClipAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.taopai_view_clip_select_clip_area, this);
        mImageContainer = (LinearLayout) findViewById(R.id.ll_taopai_clip_local_video_key_frames_container);
        mDragAreaOverlay = (LinearLayout) findViewById(R.id.ll_taopai_clip_local_video_clip_area_overlay);

        mLeftDragView = (ImageView) findViewById(R.id.img_taopai_clip_local_video_indicator_start);
        mRightDragView = (ImageView) findViewById(R.id.img_taopai_clip_local_video_indicator_end);
        mTvClipTimeTip = (TextView) findViewById(R.id.tv_taopai_clip_local_video_video_cliped_duration);

        mLeftDragView.setOnTouchListener(new LeftDragTouchListener());
        mRightDragView.setOnTouchListener(new RightDragTouchListener());
        mImageContainer.setOnTouchListener(new CenterDragTouchListener());

        int imageHeight = context.getResources().getDimensionPixelSize(R.dimen.taopai_text_timeline_image_size);
        LayoutParams imageParams = new LayoutParams(imageHeight, imageHeight);
        for (int i = 0; i < IMAGE_MAX_COUNT; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageContainer.addView(imageView, imageParams);
            mImageViewList.add(imageView);
        }

        // Deferred until after layout, when the width is known. It only runs if setDuration
        // already supplied a duration; otherwise setDuration does it once the width is non-zero.
        post(new Runnable() {
            @Override
            public void run() {
                if (mDuration > 0) {
                    initClipAreaOverlay();
                }
            }
        });
    }

    /**
     * 使裁剪区域无法选择
     */
    public void setUnSelecteable() {
        // The two handles and the centre drag on the image strip are all disabled.
        mLeftDragView.setOnTouchListener(null);
        mRightDragView.setOnTouchListener(null);
        mImageContainer.setOnTouchListener(null);
    }

    /**
     * 通知裁剪开始时间的改变
     *
     * @param start 截取的开始时间
     */
    private void notifyVideoClipStartChanged(long start) {
        TPLogUtils.d("notifyVideoClipStartChanged: start=" + start);
        if (mClipAreaChangedListener != null) {
            mClipAreaChangedListener.onClipStartChanged(start);
        }
        mClipStartTimeMiles = start;

        if (mClipEndTimeMiles >= 0 && mClipStartTimeMiles >= 0 && mClipEndTimeMiles > mClipStartTimeMiles) {
            // Rounds to whole seconds, so 1499 ms shows as "1s".
            String time = String.format("%.0f", 1.0 * (mClipEndTimeMiles - mClipStartTimeMiles) / 1000);
            mTvClipTimeTip.setText(time + "s");
        }
    }

    /**
     * 格式化小数点为一位，返回0.0秒
     */
    @SuppressLint("DefaultLocale")
    public String formatDuration(long time) {
        // Formatted with the default locale, so the decimal separator can vary. For example, 1234
        // gives "1.2秒" where the separator is a dot.
        String formatTime = String.format("%.1f", 1.0 * time / 1000);
        return formatTime + "秒";
    }

    /**
     * 通知裁剪结束时间的改变
     *
     * @param end 截取结束时间
     */
    private void notifyVideoClipEndChanged(long end) {
        TPLogUtils.d("notifyVideoClipEndChanged: end=" + end);
        if (mClipAreaChangedListener != null) {
            mClipAreaChangedListener.onClipEndChanged(end);
        }
        mClipEndTimeMiles = end;
        if (mClipEndTimeMiles >= 0 && mClipStartTimeMiles >= 0 && mClipEndTimeMiles > mClipStartTimeMiles) {
            String time = String.format("%.0f", 1.0 * (mClipEndTimeMiles - mClipStartTimeMiles) / 1000);
            mTvClipTimeTip.setText(time + "s");
        }
    }

    /**
     * 设置视频片段的封面
     */
    public void initCoversView(final String videoUri) {
        mVideoPath = videoUri;
        new PrepareCoverThread().start();
    }

    public void setBitmapByIndex(Bitmap bitmap, int index) {
        if (index >= mImageCount || index < 0) {
            return;
        }

        // Used slots are centred among the seven views, and index counts from the first used slot.
        // For example, with mImageCount 5, startIndex is 1 and index 0 lands in view 1.
        int startIndex = (IMAGE_MAX_COUNT - mImageCount) / 2;
        ImageView imageView = mImageViewList.get(startIndex + index);

        if (bitmap == null) {
            imageView.setImageBitmap(null);
            return;
        }

        // The ImageView gets its own immutable copy, so the caller's bitmap is not held by the
        // view.
        Bitmap dst = bitmap.copy(bitmap.getConfig(), false);
        imageView.setImageBitmap(dst);
    }

    public void setClipAreaChangedListener(VideoClipAreaChangedListener listener) {
        mClipAreaChangedListener = listener;
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // Before the first layout the usable width is zero, and the posted runnable from init
        // takes over.
        if (getWidth() - getPaddingRight() - getPaddingLeft() > 0) {
            initClipAreaOverlay();
        }
    }

    /**
     * 设置封面数量，最多 IMAGE_MAX_COUNT 张
     */
    public SelectClipAreaView setImageCount(int count) {
        // Only the upper bound is enforced; all seven image views exist regardless.
        if (count > IMAGE_MAX_COUNT) {
            count = IMAGE_MAX_COUNT;
        }
        mImageCount = count;
        return this;
    }

    public int getThumbnailsCount() {
        // Always returns the maximum, not the count set through setImageCount.
        return IMAGE_MAX_COUNT;
    }

    /**
     * 初始化裁剪区域。
     */
    public void initClipAreaOverlay() {
        int containerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Expects mDuration > 0. For example, 700 px over 300000 ms gives about 0.00233 px/ms.
        // Against the 180000 ms maximum, that makes the overlay 420 px wide with a 280 px right
        // margin.
        mPxPerMs = 1.0 * containerWidth / mDuration;
        mMinClipAreaWidth = mPxPerMs * mMinClipDuration;
        if (mDuration > mMaxClipDuration) {
            // 视频时长大于最大裁剪时长。
            mMaxClipAreaWidth = mPxPerMs * mMaxClipDuration;

            int width = (int) (mMaxClipDuration * mPxPerMs);
            FrameLayout.LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
            layoutParams.width = (int) (mMaxClipDuration * mPxPerMs);
            layoutParams.rightMargin = containerWidth - width;
            mDragAreaOverlay.setLayoutParams(layoutParams);

            notifyVideoClipStartChanged(0);
            notifyVideoClipEndChanged(mMaxClipDuration);
        } else {
            mMaxClipAreaWidth = mPxPerMs * mDuration;
            notifyVideoClipStartChanged(0);
            notifyVideoClipEndChanged(mDuration);
        }
    }

    public void setMinClipDuration(int miniClipDuration) {
        mMinClipDuration = miniClipDuration;
    }

    public void setMaxClipDuration(int maxClipDuration) {
        mMaxClipDuration = maxClipDuration;
    }

    private class LeftDragTouchListener implements OnTouchListener {
        private float mStartX;
        private float leftMarginStart;
        private float clipAreaWidth;
        private boolean toasShowStatus = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = MotionEventCompat.getActionMasked(event);

            Log.e(TAG, "[LeftDragTouchListener] mClipAreaWidth: " + clipAreaWidth);
            switch (action) {
                // Returning true on ACTION_DOWN is what makes the view receive the following
                // ACTION_MOVE events. Width and margin are captured here as the baseline for the
                // gesture.
                case MotionEvent.ACTION_DOWN:
                    mStartX = event.getRawX();

                    clipAreaWidth = mDragAreaOverlay.getWidth();
                    FrameLayout.LayoutParams leftlayoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    leftMarginStart = leftlayoutParams.leftMargin;
                    toasShowStatus = false;
                    return true;

                case MotionEvent.ACTION_MOVE: {
                    float x = event.getRawX();
                    float movedDistance = x - mStartX;
                    // Limits are checked against the width the drag would produce, before anything
                    // is applied. The toast shows at most once per gesture, because the flag is
                    // reset only on ACTION_DOWN.
                    if ((clipAreaWidth - movedDistance) > mMaxClipAreaWidth) {
                        if (!toasShowStatus) {
                            ToastUtil.toastShow(getContext(), "已达最大时长");
                            toasShowStatus = true;
                        }
                        break;
                    }
                    if ((clipAreaWidth - movedDistance) < mMinClipAreaWidth) {
                        if (!toasShowStatus) {
                            ToastUtil.toastShow(getContext(), "已达最小时长");
                            toasShowStatus = true;
                        }
                        break;
                    }
                    if (leftMarginStart + movedDistance < 0) {
                        break;
                    }

                    leftMarginStart += movedDistance;
                    clipAreaWidth -= movedDistance;
                    LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    layoutParams.leftMargin = Math.round(leftMarginStart);
                    layoutParams.width = Math.round(clipAreaWidth);

                    Log.e(TAG, "[LeftDragTouchListener] mClipAreaWidth after change: " + clipAreaWidth);
                    mDragAreaOverlay.setLayoutParams(layoutParams);
                    // The reference point moves only after a step is applied. A rejected step
                    // keeps the old mStartX, so the finger's distance keeps growing from the last
                    // accepted position.
                    mStartX = event.getRawX();
                    Log.e(TAG, "[LeftDragTouchListener] mStartX after change: " + mStartX);
                    if (mClipAreaChangedListener != null) {
                        // Start time is the left margin converted back to milliseconds. For
                        // example, 70 px at 0.01 px/ms gives 7000 ms.
                        long start = Math.round(leftMarginStart / mPxPerMs);
                        notifyVideoClipStartChanged(start);
                    }
                }
                break;

                default:
                    // Any other action, such as up or cancel, clears the reference point. The next
                    // ACTION_DOWN sets it again.
                    mStartX = 0;
                    break;
            }

            return false;
        }
    }

    private class RightDragTouchListener implements OnTouchListener {

        private float mStartX;
        private float rightMarginStart;
        private boolean toasShowStatus;
        private float clipAreaWidth;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = MotionEventCompat.getActionMasked(event);

            Log.e(TAG, "[LeftDragTouchListener] mClipAreaWidth: " + clipAreaWidth);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = event.getRawX();
                    clipAreaWidth = mDragAreaOverlay.getWidth();
                    FrameLayout.LayoutParams rightLayoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    rightMarginStart = rightLayoutParams.rightMargin;
                    toasShowStatus = false;
                    return true;

                case MotionEvent.ACTION_MOVE: {
                    float x = event.getRawX();
                    float movedDistance = x - mStartX;
                    LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();

                    if ((clipAreaWidth + movedDistance) > mMaxClipAreaWidth) {
                        if (!toasShowStatus) {
                            ToastUtil.toastShow(getContext(), "已达最大时长");
                            toasShowStatus = true;
                        }
                        break;
                    }
                    if ((clipAreaWidth + movedDistance) < mMinClipAreaWidth) {
                        if (!toasShowStatus) {
                            ToastUtil.toastShow(getContext(), "已达最小时长");
                            toasShowStatus = true;
                        }
                        break;
                    }
                    if (rightMarginStart - movedDistance < 0) {
                        break;
                    }
                    // Unlike the left handle, the flag clears after every applied step, so the
                    // toast can appear again within the same gesture.
                    toasShowStatus = false;
                    rightMarginStart -= movedDistance;
                    clipAreaWidth += movedDistance;
                    layoutParams.rightMargin = Math.round(rightMarginStart);
                    layoutParams.width = Math.round(clipAreaWidth);

                    Log.e(TAG, "[LeftDragTouchListener] mClipAreaWidth after change: " + clipAreaWidth);
                    mDragAreaOverlay.setLayoutParams(layoutParams);
                    mStartX = event.getRawX();
                    Log.e(TAG, "[LeftDragTouchListener] mStartX after change: " + mStartX);
                    if (mClipAreaChangedListener != null) {
                        // End time is the overlay's right edge, left margin plus width, converted
                        // to milliseconds.
                        long end = Math.round((clipAreaWidth + layoutParams.leftMargin) / mPxPerMs);
                        notifyVideoClipEndChanged(end);
                    }
                }
                break;

                default:
                    mStartX = 0;
                    break;
            }

            return false;
        }
    }

    private class CenterDragTouchListener implements OnTouchListener {

        private float mStartX;
        private float leftMarginStart;
        private float rightMarginStart;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = MotionEventCompat.getActionMasked(event);

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mStartX = event.getRawX();

                    FrameLayout.LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    rightMarginStart = layoutParams.rightMargin;
                    leftMarginStart = layoutParams.leftMargin;
                    return true;
                }

                case MotionEvent.ACTION_MOVE: {
                    float x = event.getRawX();
                    float movedDistance = x - mStartX;
                    if (leftMarginStart + movedDistance < 0) {
                        break;
                    }
                    if (rightMarginStart - movedDistance < 0) {
                        break;
                    }

                    // Both margins shift by the same amount, so the width and duration stay fixed.
                    // The move is refused at either edge.
                    leftMarginStart += movedDistance;
                    rightMarginStart -= movedDistance;

                    LayoutParams layoutParams = (LayoutParams) mDragAreaOverlay.getLayoutParams();
                    layoutParams.rightMargin = Math.round(rightMarginStart);
                    layoutParams.leftMargin = Math.round(leftMarginStart);
                    mDragAreaOverlay.setLayoutParams(layoutParams);

                    mStartX = event.getRawX();
                    if (mClipAreaChangedListener != null) {
                        long start = Math.round(leftMarginStart / mPxPerMs);
                        notifyVideoClipStartChanged(start);
                        // End is taken from the rounded layout values, while start uses the
                        // unrounded float margin.
                        long end = Math.round((layoutParams.leftMargin + layoutParams.width) / mPxPerMs);
                        notifyVideoClipEndChanged(end);
                    }
                }
                break;

                default:
                    mStartX = 0;
                    break;
            }

            return false;
        }
    }

    private class PrepareCoverThread extends Thread {
        @Override
        public void run() {
            super.run();
            long durationMs = mDuration;
            // Reads mDuration once when the thread starts, so a duration of 0 samples every frame
            // at 0. For example, 70000 ms gives a 10000 ms step and frames at 0 through 60000.
            long interval = (long) Math.floor(durationMs * 1.0 / IMAGE_MAX_COUNT);
            for (int i = 0; i < IMAGE_MAX_COUNT; i++) {
                final int index = i;
                final Bitmap bitmap = MediaUtil.getVideoFrame(mVideoPath, index * interval, 480);
                // Views may only be touched on the UI thread, so each frame is posted there.
                UIPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        setBitmapByIndex(bitmap, index);
                    }
                });
            }
        }
    }

    /**
     * Called on every applied drag step, before the view stores the new value.
     */
    public interface VideoClipAreaChangedListener {
        /**
         * 视频截取改变的回调
         */
        void onClipStartChanged(long start);

        void onClipEndChanged(long end);
    }

}
