/*
 * Every touch event goes to the tap, scale and drag detectors in turn. Each gesture changes only
 * mSuppMatrix and then calls checkAndDisplayMatrix. That method combines the base and user
 * matrices, shifts the result so the image stays centred or edge-filling, and sets it on the view.
 * update() rebuilds the base fit and resets the user zoom to 1x. Zoom is read from the scale entry
 * of mSuppMatrix, so 1 means just fitted.
 */
package com.taobao.taopai.business.image.preview.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.taobao.taopai.business.image.preview.view.gestures.CupcakeGestureDetector;
import com.taobao.taopai.business.image.preview.view.gestures.EclairGestureDetector;

/**
 * Zoom and pan for an ImageView: pinch or double tap zooms (1x to 3x), one finger pans a zoomed
 * image, a single tap is reported with {@link OnViewTapListener}. The image is first fitted to the
 * view; the user's zoom and pan are kept in a second matrix on top of that.
 */
public class PhotoViewAttacher implements View.OnTouchListener, CupcakeGestureDetector.OnGestureListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    /**
     * The fit of the drawable into the padded view, rebuilt only by update.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan, plus any edge correction. It only ever gets uniform scales and
     * translations.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * The base matrix followed by the user matrix, reused for each display.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * A scratch array reused by getScale.
     */
    private final float[] mValues = new float[9];
    private final EclairGestureDetector mDragDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mTapDetector;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        mDragDetector = new EclairGestureDetector(imageView.getContext());
        mDragDetector.setOnGestureListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new scale and applies only the step needed to reach it. For example,
                // at 2.5x a pinch factor of 1.5 would give 3.75, which is clamped to 3, so the
                // applied factor is 3/2.5 = 1.2 around the focus point.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        mTapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the double tap zooms to 2x, and otherwise it returns to 1x. For
                // example, from 2.5x the factor is 1/2.5 = 0.4, applied around the tap point.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is ignored because the view must stay in MATRIX for the attacher to draw. Any
        // other type refits the image.
        if (scaleType != ImageView.ScaleType.MATRIX) {
            mScaleType = scaleType;
            update();
        }
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Valid as the zoom because mSuppMatrix has no rotation or skew, so its X scale equals the
        // uniform scale.
        return mValues[Matrix.MSCALE_X];
    }

    /** Fits the drawable to the view again and drops the user's zoom. */
    public void update() {
        Drawable d = mImageView.getDrawable();
        // The view's content area, excluding padding.
        int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // Before layout, or for a drawable with no intrinsic size, the base stays identity and the
        // drawable is drawn unscaled.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            // FIT_START, FIT_END and FIT_XY map to their own ScaleToFit values. Every other type,
            // such as CENTER_CROP, is treated as FIT_CENTER.
            Matrix.ScaleToFit fit = mScaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                    : mScaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                    : mScaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
            mBaseMatrix.setRectToRect(src, dst, fit);
        }
        checkAndDisplayMatrix();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Panning happens only on a zoomed image and never during a pinch, so the two gestures
        // don't both move the image.
        if (mScaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
    }

    /** Keeps a zoomed image over the view: no gap may open at an edge the image is larger than. */
    private void checkAndDisplayMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        Drawable d = mImageView.getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            int vw = mImageView.getWidth();
            int vh = mImageView.getHeight();
            float dx = 0;
            float dy = 0;
            // If the image is no wider than the view, it is centred. For example, with vw 1080,
            // width 800 and left 100, dx = 140 - 100 = 40. If it is wider, any gap at the left or
            // right edge is closed.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            // The same rule as the horizontal one, applied to height and the top and bottom edges.
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction is stored in mSuppMatrix so later gestures start from the corrected
            // position, and then the draw matrix is rebuilt.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
        }
        mImageView.setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Every detector sees every event, so taps, pinches and drags are recognised
        // independently.
        mTapDetector.onTouchEvent(ev);
        mScaleDetector.onTouchEvent(ev);
        mDragDetector.onTouchEvent(ev);
        // Consumes the whole touch stream so the later MOVE and UP events keep arriving.
        return true;
    }
}
