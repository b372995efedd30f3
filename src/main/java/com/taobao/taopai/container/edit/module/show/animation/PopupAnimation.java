/*
 * Defines two animations that set a vertical offset from the view height on each frame, before
 * calling the base transformation and applying properties. The opening one moves from mHeight down
 * to 0, and the closing one moves from 0 up to mHeight.
 */
package com.taobao.taopai.container.edit.module.show.animation;

import android.view.animation.Transformation;

public final class PopupAnimation extends ViewPropertyAnimation {

    public PopupAnimation(long duration) {
        super(duration);
    }

    public static ViewPropertyAnimation createClose(long duration) {
        return new CloseAnimation(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        // At t=0 this is -(0-1)*h = h, at t=0.5 it is h/2, and at t=1 it is 0.
        mTranslationY = -(interpolatedTime - 1) * mHeight;
        super.applyTransformation(interpolatedTime, transformation);
        applyProperties(transformation);
    }

    private static class CloseAnimation extends ViewPropertyAnimation {

        public CloseAnimation(long duration) {
            super(duration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Simplifies to t*h, so it starts at 0 and ends at the full height, the reverse of the
            // opening path.
            mTranslationY = -(interpolatedTime * -1) * mHeight;
            super.applyTransformation(interpolatedTime, transformation);
            applyProperties(transformation);
        }
    }
}
