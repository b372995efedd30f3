package com.taobao.taopai.container.edit.module.show.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation of a view's properties; subclasses set the translation per frame from the view's
 * size and apply it with applyProperties.
 */
public class ViewPropertyAnimation extends Animation {

    protected int mWidth;
    protected int mHeight;
    protected float mTranslationX;
    protected float mTranslationY;

    public ViewPropertyAnimation(long duration) {
        setDuration(duration);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mWidth = width;
        mHeight = height;
    }

    protected void applyProperties(Transformation transformation) {
        transformation.getMatrix().setTranslate(mTranslationX, mTranslationY);
    }
}
