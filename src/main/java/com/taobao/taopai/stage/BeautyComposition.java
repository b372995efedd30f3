/*
 * Builds and maintains a Stage scene for a beauty editing pass: a root holding a content group
 * with a background texture, an overlay group and a drawing element. Image and text tracks are
 * turned into child elements of the content group, and each setter first removes the elements it
 * added last time, so the calls can repeat without piling up elements. Text bounds are computed
 * from the canvas size current at the time of the call.
 */
package com.taobao.taopai.stage;

import android.text.TextUtils;

import com.taobao.taopai.stage.text.TextRasterizer;
import com.taobao.tixel.dom.nle.Track;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.logging.Log;

import java.util.ArrayList;

class BeautyComposition {
    private static final String TAG = "Composition";
    final SceneElement scene;
    final GroupElement contentGroup;
    final TextureElement backgroundTexture;
    final ArrayList<TextLineElement> textLines;
    final ArrayList<TextureElement> imageElements;
    final DrawingElement drawing;
    final ColorFilterElement colorFilter;
    final SkinBeautifierElement skinBeautifier;
    final FaceShaperElement faceShaper;
    final TextRasterizer textRasterizer;
    final GroupElement overlayGroup;
    private int canvasWidth;
    private int canvasHeight;

    BeautyComposition() {
        textRasterizer = new TextRasterizer();
        textLines = new ArrayList<>();
        imageElements = new ArrayList<>();
        colorFilter = new ColorFilterElement();
        skinBeautifier = new SkinBeautifierElement();
        faceShaper = new FaceShaperElement();
        // Defaults of 1x1 keep text bounds at their normalized values until setCanvasSize runs.
        canvasWidth = 1;
        canvasHeight = 1;

        scene = new SceneElement();

        // content group
        contentGroup = new GroupElement();
        scene.addChild(contentGroup);

        backgroundTexture = new TextureElement();
        backgroundTexture.setAlpha(Float.NaN);
        contentGroup.addChild(backgroundTexture);

        overlayGroup = new GroupElement();
        contentGroup.addChild(overlayGroup);

        drawing = new DrawingElement();
        contentGroup.addChild(drawing);

        backgroundTexture.setAlpha(Float.NaN);
    }

    /**
     * The drawing element is hidden whenever the track is null.
     */
    public void setDrawingTrack(Track track) {
        drawing.setTrack(track);
        drawing.setVisible(null != track);
    }

    /**
     * Rebuilds all image elements; a null array just clears them, and tracks with an empty path
     * are skipped.
     */
    public void setImageTracks(ImageTrack[] tracks) {
        for (TextureElement imageElement : imageElements) {
            contentGroup.removeChild(imageElement);
        }
        imageElements.clear();

        if (null != tracks) {
            for (ImageTrack track : tracks) {
                String path = track.getPath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                TextureElement imageElement = new TextureElement();
                contentGroup.addChild(imageElement);
                imageElement.setBitmapPath(path);
                imageElement.setSize(track.getWidth(), track.getHeight());
                imageElement.setPosition(track.getPositionX(), track.getPositionY());
                imageElements.add(imageElement);
            }
        }
    }

    /**
     * Rebuilds text lines, keeping only tracks whose shard mask shares a bit with mask, e.g. mask
     * 1 skips a track whose shard mask is 2.
     */
    public void setTextTracks(TextTrack[] tracks, int mask) {
        for (TextLineElement textLine : textLines) {
            contentGroup.removeChild(textLine);
        }
        textLines.clear();

        if (null != tracks) {
            for (TextTrack track : tracks) {
                if (0 == (mask & track.getShardMask())) {
                    Log.verboseFormat(TAG, "ignored masked TextElement: %s", track.getName());
                    continue;
                }

                TextLineElement textLine = new TextLineElement(textRasterizer);
                textLine.setText(track.getText());
                textLine.setTextStyle(track.getFontSize(), track.getTextColor(), track.getTypeface());
                contentGroup.addChild(textLine);

                textLine.setInPoint(track.getInPoint());
                textLine.setOutPoint(track.getOutPoint());

                // Track edges are fractions of the canvas, e.g. left 0.25 on a 720-wide canvas
                // gives 180; lines already built keep their bounds when the canvas later changes.
                float left = track.getLeftValue() * canvasWidth;
                float top = track.getTopValue() * canvasHeight;
                float right = track.getRightValue() * canvasWidth;
                float bottom = track.getBottomValue() * canvasHeight;
                textLine.setBounds(left, top, right, bottom);
                textLines.add(textLine);
            }
        }
    }

    public void release() {
        scene.release();
    }

    /**
     * Only the drawing element is resized here; text lines pick up the new size only on the next
     * setTextTracks.
     */
    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;

        drawing.setSurfaceSize(width, height);
    }
}
