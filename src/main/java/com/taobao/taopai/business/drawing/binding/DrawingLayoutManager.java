/*
 * Places child views of a DelegateLayout from the Shape2D drawing shapes stored in their tags, and
 * acts only on Text2D shapes. onMeasure gives the layout the full size carried by both parent
 * specs. It then measures each text child at the shape's width and height where those are
 * positive, and at most the parent size where they are not. onLayout then positions each text
 * child from its measured size, the shape's x and y, and the text alignment. Children with no
 * Shape2D tag, or with a non-text shape, are neither measured nor laid out here.
 */
package com.taobao.taopai.business.drawing.binding;

import android.graphics.Paint;
import android.view.View;

import com.taobao.taopai.android.widget.DelegateLayout;
import com.taobao.tixel.dom.shape.Text2D;
import com.taobao.tixel.dom.v1.canvas.Shape2D;

public class DrawingLayoutManager extends DelegateLayout.LayoutManager {

    /**
     * Shared instance; the class has no fields, so one instance can serve any number of layouts.
     */
    public static final DrawingLayoutManager INSTANCE = new DrawingLayoutManager();

    /**
     * The int casts truncate fractional shape sizes, so a width of 0.6 becomes 0 and falls back to
     * an AT_MOST spec bounded by the parent width.
     */
    private void measureTextView(final int parentWidth, final int parentHeight, final View child, Shape2D shape) {
        if (shape instanceof Text2D) {
            int specWidth = (int) shape.getWidth();
            int specHeight = (int) shape.getHeight();
            int measureWidth;
            int measureHeight;
            if (specWidth > 0) {
                measureWidth = View.MeasureSpec.makeMeasureSpec(specWidth, View.MeasureSpec.EXACTLY);
            } else {
                measureWidth = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST);
            }
            if (specHeight > 0) {
                measureHeight = View.MeasureSpec.makeMeasureSpec(specHeight, View.MeasureSpec.EXACTLY);
            } else {
                measureHeight = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.AT_MOST);
            }
            child.measure(measureWidth, measureHeight);
        }
    }

    /**
     * The shape's x is an anchor whose meaning follows the text alignment: LEFT puts the child's
     * left edge at x, RIGHT puts its right edge there, and CENTER or any other value puts its
     * midpoint there.
     */
    private void layoutTextView(final int parentWidth, final int parentHeight, final View child, Shape2D shape) {
        if (shape instanceof Text2D) {
            Text2D text2D = (Text2D)shape;
            float paddingStart = shape.getX();
            float paddingTop = shape.getY();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            final Paint.Align gravity = text2D.getTextAlign();
            int left;
            int right;

            switch(gravity) {
                case LEFT:
                    left = (int) paddingStart;
                    right = left + width;
                    break;
                case RIGHT:
                    right = (int) paddingStart;
                    left = right - width;
                    break;
                case CENTER:
                default:
                    // Example: x = 100 and measured width 40 give left 80 and right 120; an odd
                    // width rounds the left edge through the int cast.
                    left = (int) (paddingStart - (float) width / 2);
                    right = left + width;
                    break;
            }
            // The vertical position is always the shape's y; alignment only shifts the child
            // horizontally.
            int top = (int) paddingTop;

            child.layout(left, top, right, top + height);
        }
    }

    @Override
    protected void onMeasure(DelegateLayout layout, int widthMeasureSpec, int heightMeasureSpec) {
        // The size is taken from each spec whatever its mode, so the layout claims exactly that
        // size.
        final int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(layout, parentWidth, parentHeight);

        final int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = layout.getChildAt(i);
            final Object tag = child.getTag();
            if (tag instanceof Shape2D) {
                measureTextView(parentWidth, parentHeight, child, (Shape2D) tag);
            }
        }
    }

    @Override
    protected void onLayout(final DelegateLayout layout, boolean changed, int l, int t, int r, int b) {
        final int childCount = layout.getChildCount();
        // The layout's current width and height are read here, not derived from l, t, r and b.
        final int parentWidth = layout.getWidth();
        final int parentHeight = layout.getHeight();

        for (int i = 0; i < childCount; ++i) {
            final View child = layout.getChildAt(i);
            final Object tag = child.getTag();
            if (tag instanceof Shape2D) {
                layoutTextView(parentWidth, parentHeight, child, (Shape2D) tag);
            }
        }
    }
}
