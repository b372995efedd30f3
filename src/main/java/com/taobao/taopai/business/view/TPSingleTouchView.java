/*
 * The view positions itself. Each change of bitmap, scale or centre recomputes its size as the
 * scaled image plus controlSize on each axis, and sets margins so that its centre lands on
 * centerPoint; onMeasure reports the same size. Drawing offsets the image by half a control, so
 * the frame and the delete circle on the frame's top-left corner fit inside the view. Touches use
 * raw screen coordinates: moves past the touch slop become drags that shift centerPoint. A release
 * without a drag either deletes or clicks.
 */
package com.taobao.taopai.business.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows one bitmap (a rendered text) scaled and centred on a point of its parent, which the user
 * drags with one finger. While editable it draws a frame and a delete control at its top-left
 * corner; the view is larger than the image by one control on each axis. A tap reports a click.
 */
public class TPSingleTouchView extends View {

    public interface OnDeleteListener {
        void onDelete();
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int controlSize;
    private final int touchSlop;
    private Bitmap bitmap;
    private float imageScale = 1;
    private final PointF centerPoint = new PointF();
    private boolean editable = true;
    private OnDeleteListener onDeleteListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public TPSingleTouchView(Context context) {
        super(context);
        // 24dp in pixels; this is both the delete circle's diameter and the extra space added to
        // each dimension.
        controlSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        controlPaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        adjustLayout();
    }

    public void setImageScale(float scale) {
        this.imageScale = scale;
        adjustLayout();
    }

    public void setCenterPoint(PointF point) {
        centerPoint.set(point);
        adjustLayout();
    }

    public int getControlWidth() {
        return controlSize;
    }

    public int getControlHeight() {
        return controlSize;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    private int getImageWidth() {
        // The result is truncated to an int, so a 101px bitmap at scale 0.5 is 50px wide.
        return bitmap == null ? 0 : (int) (bitmap.getWidth() * imageScale);
    }

    private int getImageHeight() {
        return bitmap == null ? 0 : (int) (bitmap.getHeight() * imageScale);
    }

    /**
     * Sizes the view to the scaled image plus one control and places its centre on centerPoint
     * through its margins.
     */
    private void adjustLayout() {
        int width = getImageWidth() + controlSize;
        int height = getImageHeight() + controlSize;
        // Existing margin params are reused and changed in place; other params are replaced by new
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) getLayoutParams()
                : new ViewGroup.MarginLayoutParams(width, height);
        params.width = width;
        params.height = height;
        // Example: centre (200, 300) with a 100x40 scaled image and a 48px control gives a 148x88
        // view at margins (126, 256).
        params.leftMargin = (int) (centerPoint.x - width / 2f);
        params.topMargin = (int) (centerPoint.y - height / 2f);
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the measured size always matches the size that
        // adjustLayout requests.
        setMeasuredDimension(getImageWidth() + controlSize, getImageHeight() + controlSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = controlSize / 2f;
        if (bitmap != null) {
            canvas.save();
            // The offset of half a control puts the image's top-left corner at the centre of the
            // delete circle.
            canvas.translate(half, half);
            canvas.scale(imageScale, imageScale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
        if (editable) {
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
            // The circle sits on the frame's top-left corner with a radius of half a control, so
            // it fills the view's top-left controlSize square, which ACTION_UP tests.
            canvas.drawCircle(half, half, half, controlPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view itself moves during a drag, which
                // would shift view-local coordinates under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Until the finger passes the touch slop the gesture can still be a tap; after
                // that, every move is applied.
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                // The reference point advances on each move, so each dx and dy is the increment
                // since the previous move, not since the press.
                downX = event.getRawX();
                downY = event.getRawY();
                centerPoint.offset(dx, dy);
                adjustLayout();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // A delete requires the release to fall inside the top-left controlSize square
                    // in view coordinates, which is the delete circle's bounding box.
                    if (editable && null != onDeleteListener
                            && event.getX() < controlSize && event.getY() < controlSize) {
                        onDeleteListener.onDelete();
                    } else {
                        // Every other tap reports a click, including a tap on the control while
                        // the view is not editable or has no listener.
                        performClick();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
