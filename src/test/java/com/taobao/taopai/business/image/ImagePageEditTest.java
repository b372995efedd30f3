/*
 * Tests two editing views on their own, without an activity. A FeatureGPUImageView with a
 * GraffitiFeature receives touch drags, and its captured bitmap is checked pixel by pixel. A
 * LabelGroup is wired to a TagManager, and a tag placed in pixels is saved relative to the image
 * rect.
 */
package com.taobao.taopai.business.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.image.edit.tag.LabelGroup;
import com.taobao.taopai.business.image.edit.tag.OnionLabel;
import com.taobao.taopai.business.image.edit.tag.Tag;
import com.taobao.taopai.business.image.edit.tag.TagManager;
import com.taobao.taopai.business.image.edit.view.FeatureGPUImageView;
import com.taobao.taopai.business.image.edit.view.feature.impl.GraffitiFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePageEditTest {

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // obtain takes the event from a shared pool, so it is recycled once dispatched. Each event
        // gets a new time, and that time serves as both its down and event time.
        MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void graffitiStrokeIsKeptAndDrawnOnThePage() {
        Context context = RuntimeEnvironment.getApplication();
        FeatureGPUImageView page = new FeatureGPUImageView(context);
        GraffitiFeature graffiti = new GraffitiFeature();
        page.addFeature(graffiti);
        Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        page.setImage(white);
        // The view is measured and laid out at 100x100, the bitmap's own size, so touch
        // coordinates land on the same bitmap pixels.
        page.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 100, 100);

        // Outside graffiti mode a drag draws nothing.
        touch(page, MotionEvent.ACTION_DOWN, 10, 20);
        touch(page, MotionEvent.ACTION_MOVE, 90, 20);
        touch(page, MotionEvent.ACTION_UP, 90, 20);
        // The drag along y 20 happens before the mode is set, so it leaves no segment.
        assertTrue(graffiti.getSegments().isEmpty());

        page.setMode(FeatureGPUImageView.Mode.GRAFFITI);
        touch(page, MotionEvent.ACTION_DOWN, 10, 50);
        touch(page, MotionEvent.ACTION_MOVE, 50, 50);
        touch(page, MotionEvent.ACTION_MOVE, 90, 50);
        touch(page, MotionEvent.ACTION_UP, 90, 50);

        assertEquals(1, page.getGraffitiFeature().getSegments().size());
        // The down, the two moves and the up together give one segment of three recorded points.
        assertEquals(3, graffiti.getSegments().get(0).getPointAndTimes().size());
        final Bitmap[] captured = new Bitmap[1];
        // The callback has run by the next line, since captured[0] is read straight away.
        page.capture(bitmap -> captured[0] = bitmap);
        // (50, 50) lies on the stroke drawn along y 50. (50, 20) lies on the path of the earlier
        // drag, and it stays white because that drag drew nothing.
        assertEquals(Color.RED, captured[0].getPixel(50, 50));
        assertEquals(Color.WHITE, captured[0].getPixel(50, 20));

        graffiti.removeLastSegment();
        assertTrue(graffiti.getSegments().isEmpty());
    }

    @Test
    public void tagPlacedOnThePageIsSavedWithItsRelativePosition() {
        Context context = RuntimeEnvironment.getApplication();
        LabelGroup group = new LabelGroup(context);
        TagManager tagManager = new TagManager();
        // The listener is an inner class of the group, so tags added to the manager become child
        // views of this group.
        tagManager.setListener(group.new TagChangedListener());
        group.setTagManager(tagManager);
        // The image rect is 800x400 from the origin, and saved positions are fractions of it.
        group.updateImageRect(new Rect(0, 0, 800, 400));

        Tag tag = new Tag();
        tag.setTagName("连衣裙");
        tag.setDirection("right");
        tag.setRealX(400);
        tag.setRealY(100);
        tagManager.addTag(null, tag);

        assertEquals(1, group.getChildCount());
        assertTrue(group.getChildAt(0) instanceof OnionLabel);
        JSONArray saved = tagManager.toJsonArray();
        assertEquals(1, saved.size());
        JSONObject json = saved.getJSONObject(0);
        assertEquals("连衣裙", json.getString("tagName"));
        // posX is 400 / 800 = 0.5 and posY is 100 / 400 = 0.25, both read back from strings.
        assertEquals(0.5f, Float.parseFloat(json.getString("posX")), 0.001f);
        assertEquals(0.25f, Float.parseFloat(json.getString("posY")), 0.001f);
    }
}
