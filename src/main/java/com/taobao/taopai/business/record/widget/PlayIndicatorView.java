/*
 * Shows a row of fixed-width tag cells with a highlight view that slides under the selected one.
 * fillContainer builds one DrawableCenterTextView per tag and sizes the highlight to one cell.
 * updatePlayingStyle animates the highlight to the new cell, then recolours the cells and pins the
 * highlight's real position on the next layouts. Playback progress comes in through
 * updateIndicator, which is ignored while a finger is down. A touch-down picks a cell from the x
 * position and reports it to the listener.
 */
package com.taobao.taopai.business.record.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.project.VideoTagInfo;
import com.taobao.taopai.utils.TPViewUtil;

import java.util.ArrayList;

public class PlayIndicatorView extends FrameLayout {
    private View viewPressIndicator;
    private LinearLayout llInfoContainer;

    /**
     * Starts at 0, which matches fillContainer styling the first cell as selected. Because
     * updatePlayingStyle returns early for the same index, touching the first cell fires no
     * callback until another cell has been selected.
     */
    private int currentIndex;

    private Context context;

    /**
     * Pixel width of each cell and of the highlight. onTouchEvent divides by it, so it must be
     * nonzero before any touch. fillContainer sets 60dp only when it is still zero, and
     * setSingTagWidth can replace it.
     */
    private int singTagWidth;

    private ITagSelectedListener tagSelectedListener;

    /**
     * Remembered so the previous listener can be removed before a new one is added; otherwise
     * every selection change would leave one more listener on the container.
     */
    private ViewTreeObserver.OnGlobalLayoutListener indicatorLayoutListener;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While true, external updateIndicator
     * calls are dropped and selection changes are reported to the listener.
     */
    private boolean touching;

    public interface ITagSelectedListener{
        void tagSelected(int index);
    }

    public PlayIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public PlayIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Example: with a cell width of 180 and index 2, offset is 360. If the highlight sits at x 0
     * it animates 360 pixels over 300 ms, and fillAfter keeps it drawn there. When the animation
     * ends the cells are recoloured. A layout listener then clears the animation and moves the
     * view itself to 360..540, so its real position matches what was drawn. That listener stays
     * registered until the next change replaces it, so every later layout puts the highlight back
     * at this offset.
     */
    private void updatePlayingStyle(final int index){
        if(index == currentIndex)
            return;
        currentIndex = index;
        // Only user touches trigger the callback, so selections driven by updateIndicator during
        // playback are not echoed back to the listener.
        if(touching && tagSelectedListener != null)
            tagSelectedListener.tagSelected(index);
        final int offset = index * singTagWidth;
        // TranslateAnimation moves relative to the view's laid-out position, so the distance is
        // the target minus the current x.
        TranslateAnimation animation = new TranslateAnimation(0, offset - (int)viewPressIndicator.getX(), 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateSingleTagStyle(index);
                if(indicatorLayoutListener != null)
                    llInfoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(indicatorLayoutListener);
                indicatorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewPressIndicator.clearAnimation();
                        viewPressIndicator.layout(offset, 0, offset + singTagWidth, viewPressIndicator.getBottom());
                    }
                };
                llInfoContainer.getViewTreeObserver().addOnGlobalLayoutListener(indicatorLayoutListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewPressIndicator.startAnimation(animation);
    }

    /**
     * Every child of the container is cast to DrawableCenterTextView, so the container must hold
     * only the cells that fillContainer adds.
     */
    private void updateSingleTagStyle(int index){
        int count = llInfoContainer.getChildCount();
        for(int i = 0 ; i < count; i++){
            DrawableCenterTextView textView = (DrawableCenterTextView)llInfoContainer.getChildAt(i);
            Drawable left;
            if(index == i){
                textView.setTextColor(this.context.getResources().getColor(android.R.color.white));
                left = this.context.getResources().getDrawable(R.drawable.tp_edit_indicator_white);
            }else{
                textView.setTextColor(this.context.getResources().getColor(android.R.color.black));
                left = this.context.getResources().getDrawable(R.drawable.tp_edit_indicator_black);
            }
            // 这一步必须要做,否则不会显示.
            left.setBounds(0, 0, 20, 20);
            textView.setCompoundDrawables(left, null, null, null);
            textView.setCompoundDrawablePadding(5);
        }
    }

    public void fillContainer(ArrayList<VideoTagInfo> tagInfos){
        // On null or empty input every child of this view is removed, which includes the inflated
        // highlight and container, not only the tag cells.
        if(tagInfos == null || tagInfos.size() == 0){
            this.removeAllViews();
            return;
        }

        if(singTagWidth == 0){
            singTagWidth = TPViewUtil.dip2px(this.context, 60);
        }
        // The highlight's width is set to one cell, so it covers exactly one tag.
        FrameLayout.LayoutParams bottomLayoutParams = (LayoutParams) viewPressIndicator.getLayoutParams();
        bottomLayoutParams.width = singTagWidth;

        // Cells are appended after any already in the container; nothing existing is cleared
        // first.
        for(int i = 0 ; i < tagInfos.size() ; i ++){
            VideoTagInfo info = tagInfos.get(i);
            DrawableCenterTextView view = new DrawableCenterTextView(this.context);
            view.setText(info.tag);
            Drawable left;
            // The first cell starts with the selected look, which matches currentIndex starting at
            // 0.
            if(i == 0){
                view.setTextColor(this.context.getResources().getColor(android.R.color.white));
                left = this.context.getResources().getDrawable(R.drawable.tp_edit_indicator_white);
            }else{
                view.setTextColor(this.context.getResources().getColor(android.R.color.black));
                left = this.context.getResources().getDrawable(R.drawable.tp_edit_indicator_black);
            }
            // 这一步必须要做,否则不会显示.
            left.setBounds(0, 0, 20, 20);
            view.setCompoundDrawables(left, null, null, null);
            view.setCompoundDrawablePadding(5);
            llInfoContainer.addView(view, new LinearLayout.LayoutParams(singTagWidth, LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    public void init(Context context){
        // The context is stored before inflating because the styling methods read it later to load
        // colours and drawables.
        this.context = context;
        inflate(context , R.layout.tp_edit_indicator, this);

        viewPressIndicator = findViewById(R.id.view_press_indicator);

        llInfoContainer = (LinearLayout)findViewById(R.id.ll_bar_info);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (MotionEventCompat.getActionMasked(e)) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Example: with a width of 180, a touch at x 400 selects 400 / 180 = 2. The index
                // is not checked against the number of cells.
                updatePlayingStyle((int)e.getX() / singTagWidth);
                // Returning true consumes the down event, so this view also receives the later up
                // or cancel that resets touching.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return super.onTouchEvent(e);
    }

    public void setSingTagWidth(int width){
        this.singTagWidth = width;
    }

    public void setTagSelectedListener(ITagSelectedListener listener){
        this.tagSelectedListener = listener;
    }

    /**
     * While the user is touching, progress updates are skipped so they don't move the highlight
     * away from the cell being pressed.
     */
    public void updateIndicator(int index){
        if(!touching)
            updatePlayingStyle(index);
    }
}
