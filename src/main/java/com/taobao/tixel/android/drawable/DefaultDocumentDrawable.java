/*
 * A Drawable that shows a document tree at one point in time through a CanvasDocumentRenderer.
 * setRootNode stores the tree and collects its animators; setScale takes a time in seconds, seeks
 * every animator to it and keeps it for the renderer's track filtering. draw passes the canvas and
 * the current bounds to the renderer on every call. Time moves only through setScale, because the
 * Animatable methods do nothing.
 */
package com.taobao.tixel.android.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.api.android.drawable.DocumentDrawable;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.impl.graphics.AnimationInstantiator;
import com.taobao.tixel.dom.impl.graphics.KindOfDrawing2D;

public class DefaultDocumentDrawable extends DocumentDrawable implements Animatable {

    private Node document;
    private ValueAnimator[] animators;
    private final CanvasDocumentRenderer renderer = new CanvasDocumentRenderer();
    private float time;

    public void setTypefaceResolver(TypefaceResolver typefaceResolver) {
        renderer.setTypefaceResolver(typefaceResolver);
    }

    @Override
    public void setRootNode(Node root) {
        document = root;
        if (root != null) {
            // The animators are built once per root and reused for every later seek.
            animators = new AnimationInstantiator().collectAnimators(root);
        } else {
            animators = null;
        }
        invalidateSelf();
    }

    @Override
    public void setShardMask(int mask) {

    }

    @Override
    public void setScale(float scale) {
        time = scale;
        if (animators != null) {
            // The value is taken as seconds and turned into milliseconds: at 1.5, an animator with
            // a delay of 1000 and a duration of 300 is clamped to 1300 and seeked to a play time
            // of 300, its end.
            long t = (long)(scale * 1000);
            for (ValueAnimator animator : animators) {
                long begin = animator.getStartDelay();
                long end = animator.getDuration() + begin;

                // Animators are seeked with the time clamped to [startDelay, startDelay + duration].
                // Outside that range they hold their start or end value.
                animator.setCurrentPlayTime(Math.min(Math.max(t, begin), end) - begin);
            }
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (document == null) {
            return;
        }

        // The save and restore keep the renderer's canvas changes from leaking into the caller's
        // drawing.
        canvas.save();
        renderer.setCanvas(canvas);

        final Rect bounds = getBounds();

        // The document size is reread from the bounds on each draw, so a resized drawable rescales
        // its content without further calls.
        renderer.setDocumentSize(bounds.width(), bounds.height());
        renderer.drawNode(document, time);

        canvas.restore();

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return 1;
    }

    @Override
    public int getIntrinsicHeight() {
        return 1;
    }

    public boolean hasAnimation() {
        // True only when the root produced at least one animator.
        return animators != null && animators.length > 0;
    }

    @Override
    public void setHighQuality(boolean highQuality) {
        // Text is drawn only in high quality mode, through the text kind bit in the renderer.
        renderer.setKindEnabled(KindOfDrawing2D.TEXT, highQuality);
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
