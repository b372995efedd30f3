/*
 * Keeps one matrix as the only record of where the bitmap sits, and pushes it to the ImageView
 * after every change. A new bitmap or a layout change runs onImageLaidOut, which fits the image to
 * the crop rectangle. setCropRect and the end of each touch gesture run setImageToWrapCropBounds,
 * which pulls the image back over the crop. getCroppedBitmap draws the bitmap through the same
 * matrix, so the output shows what the user sees inside the crop.
 */
package com.taobao.taopai.business.image.edit.crop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.crop.callback.CropBoundsChangeListener;

/**
 * The image under the crop frame. Its matrix maps the bitmap into the view; one finger pans it,
 * two fingers scale it, and it is kept covering the crop rectangle (view coordinates).
 */
public class GestureCropImageView extends ImageView {
    /**
     * Default zoom limit: the user may zoom to ten times the smallest scale that still covers the
     * crop.
     */
    private static final float MAX_SCALE_MULTIPLIER = 10f;

    /**
     * Changes are made here first and then copied to the view with setImageMatrix; getters hand
     * out copies.
     */
    private final Matrix mCurrentImageMatrix = new Matrix();
    private final RectF mCropRect = new RectF();
    /**
     * Scratch buffer shared by getCurrentScale and getCurrentAngle and overwritten on each call.
     */
    private final float[] mValues = new float[9];
    /**
     * Zero or less means no ratio chosen yet, and onImageLaidOut then adopts the bitmap's own
     * ratio.
     */
    private float mTargetAspectRatio;
    private boolean mRotateEnabled = true;
    /**
     * Set when a new bitmap arrives, so the next layout fits it even if the view's bounds did not
     * change.
     */
    private boolean mWrapOnLayout = true;
    private float mMaxScaleMultiplier = MAX_SCALE_MULTIPLIER;
    private CropBoundsChangeListener mCropBoundsChangeListener;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Last pointer position; a pan moves the image by the difference from it.
     */
    private float mLastX;
    private float mLastY;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the gesture focus keeps the point under the fingers still.
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void processStyledAttributes(TypedArray a) {
        mMaxScaleMultiplier = a.getFloat(R.styleable.PissarroCropView_piso_max_scale, MAX_SCALE_MULTIPLIER);
    }

    public void setRotateEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        mCropBoundsChangeListener = listener;
    }

    /** The crop ratio (width / height); the frame is told through the listener. */
    public void setTargetAspectRatio(float ratio) {
        // The listener is called on every set, even when the ratio is unchanged.
        mTargetAspectRatio = ratio;
        if (mCropBoundsChangeListener != null) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(ratio);
        }
    }

    public float getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    public void setCropRect(RectF cropRect) {
        // The rectangle is copied, so later edits to the caller's object have no effect here.
        mCropRect.set(cropRect);
        setImageToWrapCropBounds();
    }

    /** The crop rectangle in this view's coordinates. */
    public RectF getCropRect() {
        return new RectF(mCropRect);
    }

    public Matrix getCurrentImageMatrix() {
        return new Matrix(mCurrentImageMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mWrapOnLayout = true;
        // A zero width means the view is not laid out yet; onLayout does the fit later because the
        // flag is set.
        if (getWidth() > 0) {
            onImageLaidOut();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mWrapOnLayout) {
            onImageLaidOut();
        }
    }

    private Bitmap getBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Fits the image to the crop rectangle (or the view while there is none), centred, unturned;
     * with no ratio set, the crop takes the image's ratio.
     */
    public void onImageLaidOut() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || getWidth() <= 0) {
            return;
        }
        // The flag is cleared only once a fit succeeds, so a bitmap set before layout is still
        // fitted on the first layout.
        mWrapOnLayout = false;
        if (mTargetAspectRatio <= 0) {
            // no ratio asked for: the frame takes the image's own
            setTargetAspectRatio(bitmap.getWidth() / (float) bitmap.getHeight());
        }
        RectF target = mCropRect.isEmpty() ? new RectF(0, 0, getWidth(), getHeight()) : mCropRect;
        // The larger ratio makes the image cover the target. For example, a 1000x500 crop and a
        // 2000x2000 bitmap give max(0.5, 0.25) = 0.5, so the image becomes 1000x1000 and overflows
        // by 250 above and below.
        float scale = Math.max(target.width() / bitmap.getWidth(), target.height() / bitmap.getHeight());
        mCurrentImageMatrix.reset();
        mCurrentImageMatrix.postScale(scale, scale);
        // This centres the scaled image on the target; in that example the offset is centreX - 500
        // and centreY - 500.
        mCurrentImageMatrix.postTranslate(target.centerX() - bitmap.getWidth() * scale / 2,
                target.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(mCurrentImageMatrix);
    }

    public float getCurrentScale() {
        mCurrentImageMatrix.getValues(mValues);
        // With scale s and rotation θ the entries are s·cosθ and s·sinθ, so this yields s whatever
        // the rotation.
        return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X] + mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
    }

    /** Degrees the image is turned, -180 to 180. */
    public float getCurrentAngle() {
        mCurrentImageMatrix.getValues(mValues);
        // MSKEW_X holds -s·sinθ, so the negated atan2 gives θ back.
        return (float) -(Math.atan2(mValues[Matrix.MSKEW_X], mValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    public void postRotate(float degrees) {
        // The pivot is the crop centre, or the view centre while no crop rectangle is set.
        float cx = mCropRect.isEmpty() ? getWidth() / 2f : mCropRect.centerX();
        float cy = mCropRect.isEmpty() ? getHeight() / 2f : mCropRect.centerY();
        mCurrentImageMatrix.postRotate(degrees, cx, cy);
        setImageMatrix(mCurrentImageMatrix);
    }

    public void postScale(float factor) {
        float cx = mCropRect.isEmpty() ? getWidth() / 2f : mCropRect.centerX();
        float cy = mCropRect.isEmpty() ? getHeight() / 2f : mCropRect.centerY();
        postScale(factor, cx, cy);
    }

    private void postScale(float factor, float px, float py) {
        mCurrentImageMatrix.postScale(factor, factor, px, py);
        setImageMatrix(mCurrentImageMatrix);
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(true);
    }

    /** Scales up and moves the image, if needed, so it covers the whole crop rectangle. */
    public void setImageToWrapCropBounds(boolean animate) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || mCropRect.isEmpty()) {
            return;
        }
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with zero scale, leaves the image
        // untouched.
        if (!mCurrentImageMatrix.invert(inverse)) {
            return;
        }
        RectF inImage = new RectF();
        // This maps the crop rectangle into bitmap pixel coordinates, where the checks below take
        // place.
        inverse.mapRect(inImage, mCropRect);
        // A value above 1 means the crop spans more pixels than the bitmap has. For example, a
        // span of 3000 over a 2000-wide bitmap gives 1.5, and scaling by 1.5 shrinks the span to
        // 2000.
        float need = Math.max(inImage.width() / bitmap.getWidth(), inImage.height() / bitmap.getHeight());
        if (need > 1f) {
            postScale(need, mCropRect.centerX(), mCropRect.centerY());
            // The scale changed the matrix, so the crop is mapped again before the edge checks.
            mCurrentImageMatrix.invert(inverse);
            inverse.mapRect(inImage, mCropRect);
        }
        float dx = 0;
        float dy = 0;
        // Only one side per axis can overrun once the span fits. For example, left = -100 gives dx
        // = 100.
        if (inImage.left < 0) {
            dx = -inImage.left;
        } else if (inImage.right > bitmap.getWidth()) {
            dx = bitmap.getWidth() - inImage.right;
        }
        if (inImage.top < 0) {
            dy = -inImage.top;
        } else if (inImage.bottom > bitmap.getHeight()) {
            dy = bitmap.getHeight() - inImage.bottom;
        }
        if (dx != 0 || dy != 0) {
            Matrix m = new Matrix(mCurrentImageMatrix);
            // preTranslate works in bitmap space, so dx and dy are bitmap pixels whatever the zoom
            // or rotation; the mapped left moves from -100 to 0.
            m.preTranslate(-dx, -dy);
            mCurrentImageMatrix.set(m);
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    /** The part of the image inside the crop rectangle, at the image's own resolution. */
    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || mCropRect.isEmpty()) {
            return null;
        }
        float scale = getCurrentScale();
        // The output keeps the bitmap's resolution. For example, a 1000x500 crop at scale 0.5
        // gives 2000x1000 pixels.
        int w = Math.round(mCropRect.width() / scale);
        int h = Math.round(mCropRect.height() / scale);
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The net canvas transform is (p - crop origin) / scale, which maps a view point p onto
        // the output; the crop's top left corner lands at 0,0.
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-mCropRect.left, -mCropRect.top);
        // Drawing through the live matrix keeps any rotation, and the output stays aligned with
        // the crop rectangle.
        canvas.drawBitmap(bitmap, mCurrentImageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current for the move check.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single finger that is not scaling pans the image.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mCurrentImageMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mCurrentImageMatrix);
                }
                // The position updates even without a pan, so a change from two fingers to one
                // does not make the image jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking continues from another pointer: index 1 if the
                // first finger left, otherwise index 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For example, a 1000x500 crop on a 2000x2000 bitmap gives minScale 0.5 and a cap
                // of 5; a scale of 8 is multiplied by 5/8.
                float max = mMaxScaleMultiplier * minScale();
                // minScale returns 0 without a bitmap or crop, which skips the cap.
                if (max > 0 && getCurrentScale() > max) {
                    postScale(max / getCurrentScale());
                }
                setImageToWrapCropBounds();
                break;
            default:
                break;
        }
        // Every event is consumed, so this view receives the rest of each gesture.
        return true;
    }

    private float minScale() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || mCropRect.isEmpty()) {
            return 0;
        }
        // This is the cover scale onImageLaidOut uses, taken against the crop only; rotation is
        // not considered.
        return Math.max(mCropRect.width() / bitmap.getWidth(), mCropRect.height() / bitmap.getHeight());
    }
}
