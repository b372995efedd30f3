package com.taobao.taopai.business.view;

import android.view.Gravity;
import android.view.View;

import com.taobao.taopai.android.widget.DelegateLayout;

import java.util.ArrayList;

/**
 * Lays out the camera area of the recorder: the output canvas (its aspect ratio) across the width
 * of the layout, below the top padding or centred, and the children (the preview, in its own
 * aspect ratio) centred on it. Whoever draws around the canvas hears its bounds.
 */
public class ContentAreaLayoutBinding extends DelegateLayout.LayoutManager {

    public interface OnInsetChangeListener {
        /**
         * The canvas is at (l, t) - (r, b) in the layout.
         */
        void onInsetChange(View view, int l, int t, int r, int b);
    }

    private final DelegateLayout layout;

    private final ArrayList<OnInsetChangeListener> bindings = new ArrayList<>();

    private OnInsetChangeListener onInsetChangeListener;

    private int canvasWidth;
    private int canvasHeight;
    private int contentWidth;
    private int contentHeight;
    private int padding;
    private int gravity = Gravity.CENTER;

    public ContentAreaLayoutBinding(DelegateLayout layout) {
        this.layout = layout;
        layout.setLayoutManager(this);
    }

    public void attachViewfinder(OnInsetChangeListener viewfinder) {
        addBinding(viewfinder);
    }

    public void addBinding(OnInsetChangeListener binding) {
        bindings.add(binding);
    }

    public void setOnInsetChangeListener(OnInsetChangeListener listener) {
        this.onInsetChangeListener = listener;
    }

    /**
     * FILL and FILL_VERTICAL put the canvas right below the top padding; any other gravity centres
     * it vertically.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        layout.requestLayout();
    }

    /**
     * The canvas size, the size of the content (the preview) and the top padding, in pixels.
     */
    public void layoutContent(int canvasWidth, int canvasHeight, int contentWidth, int contentHeight, int padding) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.padding = padding;
        layout.requestLayout();
    }

    public void updateLayout(int canvasWidth, int canvasHeight, int contentWidth, int contentHeight, int padding) {
        layoutContent(canvasWidth, canvasHeight, contentWidth, contentHeight, padding);
    }

    @Override
    protected void onMeasure(DelegateLayout layout, int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(layout, width, height);
        int childHeight = contentWidth > 0 ? width * contentHeight / contentWidth : height;
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(DelegateLayout layout, boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int areaHeight = canvasWidth > 0 ? width * canvasHeight / canvasWidth : height;
        int top = (gravity == Gravity.FILL || gravity == Gravity.FILL_VERTICAL)
                ? padding : Math.max(0, (height - areaHeight) / 2);
        int centerY = top + areaHeight / 2;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            int childTop = centerY - child.getMeasuredHeight() / 2;
            child.layout(0, childTop, width, childTop + child.getMeasuredHeight());
        }
        for (OnInsetChangeListener binding : bindings) {
            binding.onInsetChange(layout, 0, top, width, top + areaHeight);
        }
        if (onInsetChangeListener != null) {
            onInsetChangeListener.onInsetChange(layout, 0, top, width, top + areaHeight);
        }
    }
}
