/*
 * Wraps PopupWindow so its content slides down from above when shown and slides back up before the
 * window actually closes. Every show method lets the base class attach the window first and then
 * starts the slide-in on the content view. dismiss only attaches the slide-out and leaves the real
 * dismissal to the animation's end callback. A content view must be set before showing or
 * dismissing, since both use it without a null check.
 */
package com.taobao.taopai.business.image.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * 使用平移动画区展示popWindow.
 */
public class AnimationPopupWindow extends PopupWindow {

    /**
     * Length of both slides, in milliseconds.
     */
    private static final int TRANSLATE_DURATION = 250;

    public AnimationPopupWindow() {
        super();
    }

    public AnimationPopupWindow(int width, int height) {
        super(width, height);
    }

    public AnimationPopupWindow(Context context) {
        super(context);
    }

    public AnimationPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimationPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AnimationPopupWindow(View contentView) {
        super(contentView);
    }

    public AnimationPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public AnimationPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    private Animation createTranslationInAnimation() {
        // Y runs from -1 to 0 of the content's own height, so the content begins one full height
        // above its place and ends in place; X does not move.
        TranslateAnimation translateAnimation =
                new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF , 0F ,
                        TranslateAnimation.RELATIVE_TO_SELF, 0F ,
                        TranslateAnimation.RELATIVE_TO_SELF, -1f ,
                        TranslateAnimation.RELATIVE_TO_SELF, 0F );
        translateAnimation.setDuration(TRANSLATE_DURATION);
        return translateAnimation;
    }

    private Animation createTranslationOutAnimation() {
        // The reverse slide, from the content's place to one height above it. fillAfter keeps the
        // content at that end position until the window is removed, so it does not flash back
        // before the dismissal.
        TranslateAnimation translateAnimation =
                new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF , 0F ,
                        TranslateAnimation.RELATIVE_TO_SELF, 0F,
                        TranslateAnimation.RELATIVE_TO_SELF, 0F,
                        TranslateAnimation.RELATIVE_TO_SELF, -1f);
        translateAnimation.setDuration(TRANSLATE_DURATION);
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    @Override
    public void dismiss() {
        View contentView = this.getContentView();
        // Drops any animation still on the view, such as an unfinished slide-in, before the
        // slide-out is attached.
        contentView.clearAnimation();
        Animation animation = createTranslationOutAnimation();
        // setAnimation does not start the animation right away; it starts when the view is next
        // drawn, so the listener set below is in place before it runs.
        contentView.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The base dismiss, which removes the window and notifies its OnDismissListener,
                // happens only here; until then the popup stays showing.
                AnimationPopupWindow.super.dismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The window is shown first so the content view is attached and drawn when the animation
        // starts.
        super.showAsDropDown(anchor);
        View contentView = this.getContentView();
        Animation animation = createTranslationInAnimation();
        contentView.startAnimation(animation);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        View contentView = this.getContentView();
        Animation animation = createTranslationInAnimation();
        contentView.startAnimation(animation);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        View contentView = this.getContentView();
        Animation animation = createTranslationInAnimation();
        contentView.startAnimation(animation);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        View contentView = this.getContentView();
        Animation animation = createTranslationInAnimation();
        contentView.startAnimation(animation);
    }
}
