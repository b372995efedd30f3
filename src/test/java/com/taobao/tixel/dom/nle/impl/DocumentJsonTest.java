/*
 * Builds a document with one track of each kind shown, serializes it with fastjson, parses it
 * back, and checks that the copy keeps its structure, concrete classes and values. Tracks are made
 * through doc.createNode so the document chooses their implementation classes; the drawing track's
 * rectangle is built directly. The first assertion compares the two JSON strings. Any field that
 * is not written, not read back, or written in another order therefore fails the test even if the
 * field checks below pass.
 */
package com.taobao.tixel.dom.nle.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.nle.impl.canvas.DefaultSolidColor;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.FaceShaperTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentJsonTest {

    @Test
    public void documentWithTracksRoundTrips() {
        DefaultTixelDocument doc = new DefaultTixelDocument(null);
        // The canvas is 720 by 1280 pixels, and its view box covers half that in each direction,
        // starting at 0, 0.
        doc.setCanvasSize(720, 1280);
        doc.setViewBox(0, 0, 360, 640);
        doc.setDuration(4);

        // A muted group holding one video clip, used from second 1 to 4, becomes the document
        // element's first child.
        TrackGroup videos = doc.createNode(TrackGroup.class);
        videos.setMute(true);
        VideoTrack video = doc.createNode(VideoTrack.class);
        video.setPath("/clips/a.mp4");
        video.setInPoint(1);
        video.setOutPoint(4);
        videos.appendChild(video);
        doc.getDocumentElement().appendChild(videos);

        AudioTrack audio = doc.createNode(AudioTrack.class);
        audio.setPath("/music/b.m4a");
        audio.setVolume(0.5f);
        FilterTrack filter = doc.createNode(FilterTrack.class);
        filter.setColorPalettePath("/filters/warm.png");
        filter.setWeight(0.3f);
        FaceShaperTrack face = doc.createNode(FaceShaperTrack.class);
        // Face shaper attribute 3 is set to 0.7 with a shard mask of 2, and both are read back at
        // the end.
        face.setAttribute(3, 0.7f);
        face.setShardMask(2);

        DrawingTrack drawing = doc.createNode(DrawingTrack.class);
        // The assertions below read property 14 back through getViewBoxHeight as 200.
        drawing.setFloatProperty(13, 100);
        drawing.setFloatProperty(14, 200);
        DefaultRectangle2D rect = new DefaultRectangle2D();
        rect.setWidth(10);
        rect.setFillPaint(new DefaultSolidColor(Color.RED));
        drawing.appendChild(rect);

        // These follow the video group, so they come back at indexes 1 to 4 in this order.
        for (Node track : new Node[]{audio, filter, face, drawing}) {
            doc.getDocumentElement().appendChild(track);
        }

        String json = JSON.toJSONString(doc);
        DefaultTixelDocument back = JSON.parseObject(json, DefaultTixelDocument.class);

        // Serializing the parsed copy must give the very same text.
        assertEquals(json, JSON.toJSONString(back));
        assertEquals(720, back.getWidth());
        assertArrayEquals(new int[]{0, 0, 360, 640}, back.getViewBox());

        DefaultTrackGroup root = back.getDocumentElement();
        assertEquals(5, root.getLength());
        TrackGroup videosBack = (TrackGroup) root.getFirstChild();
        assertTrue(videosBack.isMute());
        assertEquals("/clips/a.mp4", ((VideoTrack) videosBack.getFirstChild()).getPath());
        assertEquals(0.5f, ((AudioTrack) root.item(1)).getVolume(), 0);
        assertEquals(0.7f, ((FaceShaperTrack) root.item(3)).getAttribute(3), 0);
        assertEquals(2, ((FaceShaperTrack) root.item(3)).getShardMask());
        // The casts check that concrete classes are restored: the drawing track, its rectangle and
        // the solid colour fill.
        DefaultDrawingTrack drawingBack = (DefaultDrawingTrack) root.item(4);
        assertEquals(200, drawingBack.getViewBoxHeight(), 0);
        DefaultRectangle2D rectBack = (DefaultRectangle2D) drawingBack.getFirstChild();
        assertEquals(Color.RED, ((DefaultSolidColor) rectBack.getFillPaint()).getColor());
    }
}
