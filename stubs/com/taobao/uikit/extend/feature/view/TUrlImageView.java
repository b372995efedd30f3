// Stand-in for the UI kit's image view (com.taobao.uikit), which can't be had: an ImageView that
// carries features and calls their draw and layout callbacks around its own.
package com.taobao.uikit.extend.feature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taobao.uikit.feature.callback.CanvasCallback;
import com.taobao.uikit.feature.callback.LayoutCallback;
import com.taobao.uikit.feature.features.AbsFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the UI kit's TUrlImageView, which also loads images from a URL, this stub only holds
 * features and runs their draw and layout callbacks around the plain ImageView's own.
 */
public class TUrlImageView extends ImageView {
    private final List<AbsFeature> features = new ArrayList<>();

    public TUrlImageView(Context context) {
        super(context);
    }

    public TUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unchecked")
    public boolean addFeature(AbsFeature feature) {
        if (feature == null || features.contains(feature)) {
            return false;
        }
        feature.setHost(this);
        features.add(feature);
        return true;
    }

    public void clearFeatures() {
        features.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        for (AbsFeature f : features) {
            if (f instanceof CanvasCallback) ((CanvasCallback) f).beforeDraw(canvas);
        }
        super.draw(canvas);
        for (AbsFeature f : features) {
            if (f instanceof CanvasCallback) ((CanvasCallback) f).afterDraw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (AbsFeature f : features) {
            if (f instanceof CanvasCallback) ((CanvasCallback) f).beforeOnDraw(canvas);
        }
        super.onDraw(canvas);
        for (AbsFeature f : features) {
            if (f instanceof CanvasCallback) ((CanvasCallback) f).afterOnDraw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (AbsFeature f : features) {
            if (f instanceof CanvasCallback) ((CanvasCallback) f).beforeDispatchDraw(canvas);
        }
        super.dispatchDraw(canvas);
        for (AbsFeature f : features) {
            if (f instanceof CanvasCallback) ((CanvasCallback) f).afterDispatchDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (AbsFeature f : features) {
            if (f instanceof LayoutCallback) ((LayoutCallback) f).beforeOnLayout(changed, left, top, right, bottom);
        }
        super.onLayout(changed, left, top, right, bottom);
        for (AbsFeature f : features) {
            if (f instanceof LayoutCallback) ((LayoutCallback) f).afterOnLayout(changed, left, top, right, bottom);
        }
    }
}
