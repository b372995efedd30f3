/*
 * A horizontal video timeline that the user scrubs by dragging, with the current position reported
 * as a fraction of the clip. init builds the content: a half-screen spacer, a TPVideoClipAreaView
 * sized from the clip length, then another half-screen spacer. Because of the spacers, either end
 * of the clip can scroll to the middle of the screen. onTouchEvent keeps the touching flag;
 * onScrollChanged reports positions only while it is set, and slideViewTo ignores calls while it
 * is set. This way user drags drive the listener, and playback drives slideViewTo, without the two
 * feeding back into each other.
 */
package com.taobao.taopai.business.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.taobao.taopai.business.R;
import com.taobao.taopai.utils.TPViewUtil;
import com.taobao.tixel.api.android.TimelineThumbnailer;

public class TPVideoHorizonScrollView extends HorizontalScrollView {
    /**
     * Created in init as the only direct child, because a HorizontalScrollView hosts a single
     * child.
     */
    private LinearLayout contentContainer;

    /**
     * Null until init runs; the overlay methods check for null, but onScrollChanged and
     * slideViewTo rely on init having set it.
     */
    private TPVideoClipAreaView clipAreaView;
    private View leftSpaceView, rightSpaceView;
    /**
     * When true, onInterceptTouchEvent returns false, so children receive gestures without the
     * scroll view taking them.
     */
    private boolean mDisableInterceptTouchEvent;
    /**
     * True from any touch event until ACTION_UP or ACTION_CANCEL; it decides whether scroll
     * changes count as user scrubbing.
     */
    private boolean touching;

    public IHorizonScrollListener scrollListener;

    public void showDragOverlayRange(int position, int duration) {
        if (clipAreaView != null) {
            clipAreaView.showDragOverlayRange(position, duration);
        }
    }

    public void showInitDragOverlay(int duration) {
        if (clipAreaView != null) {
            clipAreaView.showInitClipAreaOverlay(duration);
        }
    }


    public void hideDragOverlay() {
        if (clipAreaView != null) {
            clipAreaView.hideClipAreaOverlay();
        }
    }

    public void setScrollListener(IHorizonScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Deprecated
    private int getScreenWidth() {
        return TPViewUtil.getScreenWidth(getContext());
    }

    public TPVideoHorizonScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TPVideoHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TPVideoHorizonScrollView(Context context) {
        super(context);
    }

    /**
     * Lets a child, such as a drag handle inside the clip area, own a gesture; call
     * enableInterceptTouchEvent afterwards to restore scrolling.
     */
    public void disableInterceptTouchEvent() {
        mDisableInterceptTouchEvent = true;
    }

    public void enableInterceptTouchEvent() {
        mDisableInterceptTouchEvent = false;
    }

    @Override
    public void fling(int velocityX) {
        // 惯性滑动过快
        super.fling(velocityX / 1000);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mDisableInterceptTouchEvent && super.onInterceptTouchEvent(ev);
    }

    /**
     * Call before any scrolling logic: timeLine is the time per thumbnail and must be nonzero, or
     * the integer division throws. For example, durationMs 10000 with timeLine 1000 gives 10
     * frames, and the clip area is 10 thumbnail widths wide. A remainder is dropped, so 10500 ms
     * still gives 10 frames.
     */
    public void init(TimelineThumbnailer thumbnailer, int durationMs, int timeLine, TPVideoClipAreaView.VideoClipAreaChangedListener listener) {
        contentContainer = new LinearLayout(getContext());

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.setLayoutParams(flp);

        // Clears any earlier content, so calling init again replaces the timeline instead of
        // adding a second container.
        removeAllViews();
        addView(contentContainer);

        leftSpaceView = new View(getContext());
        leftSpaceView.setBackgroundColor(0XFFFFFF);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(leftSpaceView, llp);
        // Half the screen width of padding lets the clip's first frame scroll to the screen
        // centre.
        leftSpaceView.setMinimumWidth(getScreenWidth() / 2);

        int frameCount = durationMs / timeLine;
        int bitmapWidth=getContext().getResources().getDimensionPixelSize(R.dimen.taopai_text_timeline_image_size) * frameCount;
        clipAreaView = new TPVideoClipAreaView(getContext());
        contentContainer.addView(clipAreaView,new LinearLayout.LayoutParams(bitmapWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        clipAreaView.setClipAreaChangedListener(listener);
        clipAreaView.setMaxClipDuration(durationMs);
            clipAreaView.setDuration(thumbnailer,durationMs, frameCount);
        clipAreaView.initClipAreaOverlay(bitmapWidth, 3000);
        //第一帧， 最后一帧添加空白
        rightSpaceView = new View(getContext());
        rightSpaceView.setBackgroundColor(0XFFFFFF);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The matching trailing half-screen lets the last frame reach the centre as well.
        rightSpaceView.setMinimumWidth(getScreenWidth() / 2);
        contentContainer.addView(rightSpaceView, layoutParams);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 关键帧尚未填充完时不响应按下事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN && clipAreaView != null && !clipAreaView.isKeyFrameFilled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            default:
                touching = true;
                break;
        }

        if (scrollListener != null) {
            scrollListener.onVideoClipTouched();
        }
        // onVideoClipTouched fires for every touch event, not only on ACTION_DOWN, before the
        // default scrolling runs.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only user-driven scrolls are reported; smoothScrollTo from slideViewTo runs while
        // touching is false and stays silent.
        if (touching) {
            int width = clipAreaView.getWidth();
            int[] location = new int[2];
            clipAreaView.getLocationInWindow(location);
            int center = getScreenWidth() / 2;
            int locationX = location[0];
            if (scrollListener != null) {
                // The fraction of the clip under the screen centre: with a width of 1000 and
                // centre 540, a clip left edge at window x 40 gives (540-40)/1000 = 0.5. The value
                // goes below 0 or above 1 when the spacers are under the centre.
                scrollListener.onScrollChanged(1.0f * (center - locationX) / width);
            }
        }
    }

    /**
     * Takes time as a fraction of the clip, from 0 to 1. Since the leading spacer is half a screen
     * wide, scrolling by width*time puts that point of the clip at the centre; for example, 0.25
     * of 800 px scrolls to 200.
     */
    public void slideViewTo(float time) {
        if (touching) {
            return;
        }

        // A zero width means layout has not yet happened, so no meaningful offset can be computed
        // and the call is skipped.
        if(clipAreaView.getWidth()==0) {
            return;
        }

        final int scrollX = (int) (clipAreaView.getWidth() * time);

        // The scroll is posted to the view's message queue, so it runs on the UI thread after the
        // current work finishes.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(scrollX, 0);
            }
        });
    }

    public interface IHorizonScrollListener {
        void onScrollChanged(float position);

        // 编辑窗口被触摸
        void onVideoClipTouched();
    }
}
