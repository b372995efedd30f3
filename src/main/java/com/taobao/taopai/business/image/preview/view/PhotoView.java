/*
 * An ImageView that hands scale-type changes and image refitting to a PhotoViewAttacher and
 * forwards tap listeners to it. The image is refitted whenever the drawable or the view size
 * changes.
 */
package com.taobao.taopai.business.image.preview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that zooms and pans through its {@link PhotoViewAttacher}.
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Calls made while the constructors run find mAttacher still null. This includes the
        // attacher's own setScaleType(MATRIX), so they fall through to ImageView. MATRIX always
        // goes to ImageView because the attacher draws through the image matrix.
        if (mAttacher == null || scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        } else {
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // setImageDrawable can run during super(...) before mAttacher is assigned, hence the null
        // check.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // update() fits the image using the view's width and height, so the fit has to be redone
        // whenever they change.
        mAttacher.update();
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }
}
