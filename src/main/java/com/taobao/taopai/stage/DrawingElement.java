/*
 * Canvas element that paints a Track document through a DefaultDocumentDrawable, optionally fitted
 * into a viewBox, and scales animated documents by the element's alpha. Setting the track or the
 * view box marks a redraw.
 */
package com.taobao.taopai.stage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.taobao.tixel.android.drawable.DefaultDocumentDrawable;
import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.dom.nle.Track;

public
class DrawingElement extends CanvasElement
{
    private final DefaultDocumentDrawable document = new DefaultDocumentDrawable();

    @Nullable
    private int[] viewBox;

    private Track track;

    public DrawingElement()
    {
        // A Handler created without a Looper binds to the calling thread's Looper, which then
        // receives the frame callbacks.
        super(new Handler());
    }

    public DrawingElement(Handler handler)
    {
        super(handler);
    }

    public Track getTrack() {
        return this.track;
    }

    @Override
    protected void onAnimate(float alpha)
    {
        // Only a set track whose document has animation is scaled, and then every alpha change
        // forces a redraw.
        if (null == track) {
            return;
        }

        if (false == document.hasAnimation()) {
            return;
        }

        document.setScale(alpha);
        invalidate();
    }

    public void setTypefaceResolver(TypefaceResolver resolver) {
        document.setTypefaceResolver(resolver);
    }

    public void setTrack(Track track)
    {
        this.track = track;
        document.setRootNode(track);
        invalidate();
    }

    public void setViewBox(int[] value)
    {
        this.viewBox = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        final int fullWidth = canvas.getWidth();
        final int fullHeight = canvas.getHeight();

        // Bounds cover the full canvas, or the viewBox content size when set; the viewBox fit is
        // applied through the canvas matrix.
        if (null == viewBox) {
            document.setBounds(0, 0, fullWidth, fullHeight);
        }

        // setup canvas
        if (null != viewBox) {
            final int contentWidth = viewBox[2];
            final int contentHeight = viewBox[3];
            document.setBounds(0, 0, contentWidth, contentHeight);

            // Example: canvas 720x1280, viewBox width 360 and height 360 at indices 2 and 3, so
            // scaling is min(2.0, 3.56) = 2.0, translateX is (720 - 720) / 2 = 0 and translateY is
            // (1280 - 720) / 2 = 280, centring the content. Indices 0 and 1 are not read.
            float scaling = Math.min(fullWidth / (float) contentWidth, fullHeight / (float) contentHeight);

            float translateX = (fullWidth - contentWidth * scaling) / 2;
            float translateY = (fullHeight - contentHeight * scaling) / 2;

            // Pairs with the restore after drawing, so the fit transform applies only to this
            // draw.
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.scale(scaling, scaling);
        }

        // draw
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The whole canvas is cleared to transparent just before this, so nothing from the
        // previous frame remains.
        document.draw(canvas);

        // restore canvas
        if (null != viewBox) {
            canvas.restore();
        }
    }

}
