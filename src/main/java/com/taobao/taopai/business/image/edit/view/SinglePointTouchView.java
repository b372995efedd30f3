/*
 * A sticker view placed in its parent by its centre point: transformDraw turns bitmap, scale and
 * degree into a drawing matrix, a view size padded by the handle radius, and an x and y that keep
 * mCenterPoint in the middle. Touches are hit-tested against the turned bitmap through the inverse
 * matrix. A drag moves the centre by raw screen deltas; dragging the handle while editable sets
 * scale and degree from the finger's distance and angle to the centre. Every change goes back
 * through transformDraw, and the listeners hear of region hits, moves and the end of a drag.
 */
package com.taobao.taopai.business.image.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.taopai.business.image.edit.tag.ILabelListener;

/**
 * A sticker: its bitmap scaled by {@link #mCurrentSacle} and turned by {@link #mDegree} around
 * {@link #mCenterPoint} (in the parent). Dragging moves it; the handle at its lower right corner
 * turns and scales it with one finger. The view is sized to the turned bitmap plus the handle.
 */
public class SinglePointTouchView extends View {

    public interface OnRegionDetectListener {
        void onDetectInArea();

        void onDetectOutArea();
    }

    public interface OnDeleteListener {
        void onDelete(View view);
    }

    /**
     * Limits applied by both setSacle and rotateAndZoom, so mCurrentSacle stays between 0.3 and 4.
     */
    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 4f;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ROTATE_ZOOM = 2;

    /**
     * In parent coordinates; setImageBitmap keeps the caller's Point object, and a drag replaces
     * it with a new one rather than changing it.
     */
    public Point mCenterPoint = new Point();
    public float mCurrentSacle = 1f;
    public float mDegree;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The view is padded by this radius on every side so the handle circle at the corner fits
     * inside it.
     */
    private final int mHandleRadius;
    private boolean mEditable;
    private int mMode = MODE_NONE;
    private final PointF mLast = new PointF();
    private boolean mMoved;
    /**
     * The bitmap's four corners in view coordinates, as x, y pairs in the order top left, top
     * right, bottom right, bottom left of the bitmap; entries 4 and 5 are the handle.
     */
    private final float[] mCorners = new float[8];
    private ILabelListener mILabelListener;
    private OnRegionDetectListener mOnRegionDetectListener;
    private OnDeleteListener mOnDeleteListener;

    public SinglePointTouchView(Context context) {
        super(context);
        // 12 dp, so 36 px at density 3.
        mHandleRadius = Math.round(12 * context.getResources().getDisplayMetrics().density);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2);
        mFramePaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap, Point center) {
        mBitmap = bitmap;
        mCenterPoint = center;
        transformDraw();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /** Maps the bitmap into this view. */
    public Matrix getImageMatrix() {
        return mMatrix;
    }

    /** This view's top left corner in the parent. */
    public Point getLeftTopCoordinate() {
        return new Point((int) getX(), (int) getY());
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        invalidate();
    }

    public boolean getEditable() {
        return mEditable;
    }

    public void setSacle(float scale) {
        mCurrentSacle = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        transformDraw();
    }

    public void setDegree(float degree) {
        mDegree = degree;
        transformDraw();
    }

    /** Scales the whole view, e.g. while it is dragged over the delete area. */
    public void setScale(float scale) {
        // Unlike setSacle, this scales the drawn view as a whole and leaves its size, matrix and
        // mCurrentSacle alone.
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setILabelListener(ILabelListener listener) {
        mILabelListener = listener;
    }

    public void setOnRegionDetectListener(OnRegionDetectListener listener) {
        mOnRegionDetectListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    public OnDeleteListener getOnDeleteListener() {
        return mOnDeleteListener;
    }

    /** Turns source around center by degree (clockwise on screen). */
    public static Point roationPoint(Point center, Point source, float degree) {
        double rad = Math.toRadians(degree);
        double dx = source.x - center.x;
        double dy = source.y - center.y;
        // With centre 0, 0, source 10, 0 and degree 90, the result is 0, 10: with y pointing down
        // that is a quarter turn clockwise.
        double x = center.x + dx * Math.cos(rad) - dy * Math.sin(rad);
        double y = center.y + dx * Math.sin(rad) + dy * Math.cos(rad);
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** Recomputes the matrix, the view's size and its position from centre, scale and degree. */
    private void transformDraw() {
        if (mBitmap == null) {
            return;
        }
        // Sizes of the bitmap after scaling, before rotation.
        float bw = mBitmap.getWidth() * mCurrentSacle;
        float bh = mBitmap.getHeight() * mCurrentSacle;
        Matrix m = new Matrix();
        m.setScale(mCurrentSacle, mCurrentSacle);
        // Rotation is about the scaled bitmap's middle; its bounding box is measured next and then
        // shifted, so the final placement comes from that box.
        m.postRotate(mDegree, bw / 2, bh / 2);
        float[] pts = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        m.mapPoints(pts);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 8; i += 2) {
            minX = Math.min(minX, pts[i]);
            maxX = Math.max(maxX, pts[i]);
            minY = Math.min(minY, pts[i + 1]);
            maxY = Math.max(maxY, pts[i + 1]);
        }
        // For a 100 by 50 bitmap at scale 2 and degree 0 with a 36 px handle radius the box is 200
        // by 100 and the view 272 by 172.
        int w = (int) Math.ceil(maxX - minX) + 2 * mHandleRadius;
        int h = (int) Math.ceil(maxY - minY) + 2 * mHandleRadius;
        // Moves the box's top left to the handle radius, leaving that margin on every side.
        m.postTranslate(mHandleRadius - minX, mHandleRadius - minY);
        mMatrix.set(m);
        float[] corners = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        mMatrix.mapPoints(corners);
        System.arraycopy(corners, 0, mCorners, 0, 8);
        // Without layout params, as before the view is added, only the matrix and position are
        // set; onAttachedToWindow runs this again to apply the size.
        if (getLayoutParams() != null && (getLayoutParams().width != w || getLayoutParams().height != h)) {
            getLayoutParams().width = w;
            getLayoutParams().height = h;
            requestLayout();
        }
        // Centring by the new size keeps the centre fixed while the view grows or shrinks; with
        // centre 500, 400 the 272 by 172 view goes to 364, 314.
        setX(mCenterPoint.x - w / 2f);
        setY(mCenterPoint.y - h / 2f);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        transformDraw();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures to the size transformDraw wrote into the layout params whenever a width has
        // been set.
        if (getLayoutParams() != null && getLayoutParams().width > 0) {
            setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        if (mEditable) {
            for (int i = 0; i < 8; i += 2) {
                // Joins each corner to the next, and the modulo closes the outline from the last
                // corner back to the first.
                canvas.drawLine(mCorners[i], mCorners[i + 1], mCorners[(i + 2) % 8], mCorners[(i + 3) % 8], mFramePaint);
            }
            canvas.drawCircle(mCorners[4], mCorners[5], mHandleRadius, mFramePaint);
        }
    }

    private boolean inHandle(float x, float y) {
        float dx = x - mCorners[4];
        float dy = y - mCorners[5];
        // The hit area has twice the drawn radius, four times its square.
        return dx * dx + dy * dy <= mHandleRadius * mHandleRadius * 4;
    }

    private boolean inBitmap(float x, float y) {
        // Mapping the touch back into bitmap pixels makes the hit test follow the rotation and
        // scale; without a bitmap or an invertible matrix nothing is hit.
        Matrix inverse = new Matrix();
        if (mBitmap == null || !mMatrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= mBitmap.getWidth() && p[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                // The handle is tested first and only while editable, so a touch on the handle
                // over the bitmap's corner turns instead of dragging.
                if (mEditable && inHandle(x, y)) {
                    mMode = MODE_ROTATE_ZOOM;
                } else if (inBitmap(x, y)) {
                    mMode = MODE_DRAG;
                } else {
                    mMode = MODE_NONE;
                    if (mOnRegionDetectListener != null) {
                        mOnRegionDetectListener.onDetectOutArea();
                    }
                    // Returning false on a down outside the sticker lets the gesture go to the
                    // views beneath.
                    return false;
                }
                if (mOnRegionDetectListener != null) {
                    mOnRegionDetectListener.onDetectInArea();
                }
                // Raw screen coordinates are kept because the view moves under the finger, which
                // would shift its own local coordinates.
                mLast.set(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mLast.x;
                float dy = event.getRawY() - mLast.y;
                if (mMode == MODE_DRAG) {
                    if (mILabelListener != null) {
                        // The listener hears the delta before the centre moves.
                        mILabelListener.onLabelMove(this, (int) dx, (int) dy);
                    }
                    mCenterPoint = new Point(mCenterPoint.x + (int) dx, mCenterPoint.y + (int) dy);
                    transformDraw();
                    mMoved = true;
                } else if (mMode == MODE_ROTATE_ZOOM) {
                    // Local touch coordinates plus the view's x and y give the point in the
                    // parent, the same space as mCenterPoint.
                    rotateAndZoom(x + getX(), y + getY());
                    mMoved = true;
                }
                // the parts of a pixel not moved yet count in the next step
                mLast.offset((int) dx, (int) dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a drag is reported only if the sticker actually moved, so a plain tap
                // reports no release.
                if (mMode == MODE_DRAG && mMoved && mILabelListener != null) {
                    mILabelListener.onLabelMoveRelease(this);
                }
                mMode = MODE_NONE;
                return true;
            default:
                // Other actions, such as a second pointer going down, are claimed only while a
                // gesture is in progress.
                return mMode != MODE_NONE;
        }
    }

    /** The handle follows the finger: its distance from the centre gives the scale, its angle the degree. */
    private void rotateAndZoom(float px, float py) {
        if (mBitmap == null) {
            return;
        }
        float halfW = mBitmap.getWidth() / 2f;
        float halfH = mBitmap.getHeight() / 2f;
        // Half the diagonal of the unscaled bitmap, the handle's distance from the centre at scale
        // 1 and degree 0.
        double base = Math.hypot(halfW, halfH);
        double dist = Math.hypot(px - mCenterPoint.x, py - mCenterPoint.y);
        double angle = Math.toDegrees(Math.atan2(py - mCenterPoint.y, px - mCenterPoint.x));
        double baseAngle = Math.toDegrees(Math.atan2(halfH, halfW));
        // For a 200 by 100 bitmap base is about 111.8, so a finger 200 right and 100 down from the
        // centre is at about 223.6, giving scale 2.
        mCurrentSacle = (float) Math.max(MIN_SCALE, Math.min(MAX_SCALE, dist / base));
        // The handle's own angle at degree 0, about 26.57 degrees here, is taken off, so that
        // finger gives degree 0; a finger 100 left and 200 down gives 116.57 minus 26.57, that is
        // 90.
        mDegree = (float) (angle - baseAngle);
        transformDraw();
    }
}
