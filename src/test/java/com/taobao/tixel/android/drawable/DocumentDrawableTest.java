/*
 * Builds a drawing track holding one filled rectangle, hands it to DefaultDocumentDrawable and
 * draws into a 200 by 200 bitmap, then samples pixels. The tests check three things: the track's
 * view box is scaled onto the drawable's bounds, the view box origin lands on the bitmap's origin,
 * and an animation on the rectangle is applied when time is set. In each test setScale is called
 * before drawing. Going by the assertions and comments, its argument acts as the time in seconds,
 * measured against the track's out point of 2.
 */
package com.taobao.tixel.android.drawable;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.taobao.tixel.content.drawing.Animation;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.nle.impl.DefaultDrawingTrack;
import com.taobao.tixel.dom.nle.impl.canvas.DefaultSolidColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentDrawableTest {

    @Test
    public void drawsTrackThroughItsViewBoxWhileInTime() {
        DefaultDrawingTrack track = new DefaultDrawingTrack();
        // The out point of 2 bounds when the track is drawn. In the animation test it is also the
        // span the key times are laid over.
        track.setOutPoint(2);
        track.setViewBox(new float[]{0, 0, 100, 100});
        DefaultRectangle2D rect = new DefaultRectangle2D();
        rect.setX(50);
        rect.setY(50);
        rect.setWidth(50);
        rect.setHeight(50);
        rect.setFillPaint(new DefaultSolidColor(Color.RED));
        track.appendChild(rect);

        DefaultDocumentDrawable drawable = new DefaultDocumentDrawable();
        drawable.setRootNode(track);
        drawable.setBounds(0, 0, 200, 200);
        drawable.setScale(1);

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // view box 100 -> 200 pixels: the rectangle covers [100, 200)
        assertEquals(Color.RED, bitmap.getPixel(150, 150));
        // Pixel (50, 50) maps back to view box point (25, 25), which is left of and above the
        // rectangle's corner at (50, 50), so nothing is drawn there.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 50));

        // at the out point the track is not drawn
        bitmap.eraseColor(Color.TRANSPARENT);
        drawable.setScale(2);
        drawable.draw(new Canvas(bitmap));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(150, 150));
    }

    @Test
    public void animationMovesDrawingAsTimeIsSet() {
        DefaultDrawingTrack track = new DefaultDrawingTrack();
        track.setOutPoint(2);
        track.setViewBox(new float[]{0, 0, 200, 200});
        DefaultRectangle2D rect = new DefaultRectangle2D();
        rect.setWidth(20);
        rect.setHeight(20);
        rect.setFillPaint(new DefaultSolidColor(Color.BLUE));
        Animation move = new Animation();
        move.key = "x";
        move.time = new float[]{0, 1};
        move.value = new float[]{0, 100};
        rect.setAnimation(new Animation[]{move});
        track.appendChild(rect);

        DefaultDocumentDrawable drawable = new DefaultDocumentDrawable();
        drawable.setRootNode(track);
        drawable.setBounds(0, 0, 200, 200);
        // the animation spans the track's 2 seconds: at 1s x is halfway, 50
        drawable.setScale(1);
        // The rectangle's x is read straight after setting the time and before any draw, so the
        // animated value is already written into the node at that point.
        assertEquals(50, rect.getX(), 0.01);

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // View box and bounds are both 200, so one unit is one pixel. The rectangle spans x 50 to
        // 70 and y 0 to 20, which holds (60, 10) but not (10, 10), where it sat at time 0.
        assertEquals(Color.BLUE, bitmap.getPixel(60, 10));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(10, 10));
    }

    @Test
    public void viewBoxOriginMapsToTheDocumentOrigin() {
        DefaultDrawingTrack track = new DefaultDrawingTrack();
        track.setOutPoint(2);
        // The view box starts at (100, 100) and is 100 wide. View box point (100, 100) goes to
        // pixel (0, 0) and each unit becomes two pixels, so the 50-unit rectangle covers pixels 0
        // to 100.
        track.setViewBox(new float[]{100, 100, 100, 100});
        DefaultRectangle2D rect = new DefaultRectangle2D();
        rect.setX(100);
        rect.setY(100);
        rect.setWidth(50);
        rect.setHeight(50);
        rect.setFillPaint(new DefaultSolidColor(Color.RED));
        track.appendChild(rect);

        DefaultDocumentDrawable drawable = new DefaultDocumentDrawable();
        drawable.setRootNode(track);
        drawable.setBounds(0, 0, 200, 200);
        drawable.setScale(1);

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // the rectangle sits at the view box origin: it covers [0, 100)
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }
}
