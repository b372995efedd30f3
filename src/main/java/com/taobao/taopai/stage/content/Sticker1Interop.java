/*
 * Turns a parsed sticker resource into GPU-ready data. `initialize` walks each sub-resource and
 * routes it by type to a face-attached or an overlay layer list. For every sprite-sheet frame of
 * an accepted layer, it writes a four-vertex quad into the vertex buffer and a 16-byte record into
 * the index buffer. The record holds start time, texture index, first vertex and vertex count.
 * Each layer also gets a looping ValueAnimator that steps through texture and vertex indices, and
 * image files are gathered in texture-index order. `initialize` must run before any getter or
 * `computeMatrix`, which places an overlay for a given view size.
 */
package com.taobao.taopai.stage.content;

import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.opengl.Matrix;

import com.taobao.taopai.business.beautysticker.json.FrameInfo1;
import com.taobao.taopai.business.beautysticker.json.RectObject;
import com.taobao.taopai.business.beautysticker.json.SpriteSheet1;
import com.taobao.taopai.business.beautysticker.json.StickerRes1;
import com.taobao.taopai.business.beautysticker.json.StickerSubRes1;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class Sticker1Interop {

    public static final String PATH_TEXTURE_INDEX = "textureIndex";
    public static final String PATH_VERTEX_INDEX = "vertexIndex";

    /**
     * Byte sizes of one vertex: 24 is six floats (x, y, u, v, layer, alpha) for face-attached
     * layers, 16 is four floats (x, y, u, v) for overlays; both kinds share one vertex buffer.
     */
    private static final int STRIDE_PLAIN = 24;
    private static final int STRIDE_OVERLAY = 16;

    private final StickerRes1 resource;
    private final File dir;

    /**
     * These stay null until `initialize` runs, so getters called earlier throw
     * NullPointerException.
     */
    private ArrayList<StickerLayer1> layerList;
    private ArrayList<StickerLayer1> overlayLayerList;
    private ArrayList<File> imageList;

    private ByteBuffer vertexBuffer;
    private ByteBuffer indexBuffer;

    private final float[] projectionMatrix = new float[16];
    private final float[] modelMatrix = new float[16];

    public Sticker1Interop(StickerRes1 resource, File dir) {
        this.resource = resource;
        this.dir = dir;
    }

    /**
     * Appends a copy of the last keyframe at fraction 1.0 so the holder's keyframes reach the end
     * of the cycle; e.g. a last key at 0.75 gets a clone at 1.0 holding the same value. The list
     * must hold at least one keyframe, or get(-1) throws.
     */
    private void ensureEndKeyframe(ArrayList<Keyframe> keyframes) {
        Keyframe last = keyframes.get(keyframes.size() - 1);
        if (last.getFraction() < 1.0f) {
            Keyframe end = last.clone();
            end.setFraction(1.0f);
            keyframes.add(end);
        }
    }

    private StickerLayer1 createLayer(StickerSubRes1 res, int layerTypeIndex, boolean noClipRect) {
        final StickerLayer1 layer = new StickerLayer1();
        // Byte position in the index buffer where this layer's per-frame records begin; readers
        // use it to find the layer's slice.
        layer.indexOffset = indexBuffer.position();

        layer.aspectModeMask = res.aspectModeMask;
        layer.scale = res.scale;

        layer.action = res.actionI;
        setLayerOffset(layer, 0, res.offset);
        setLayerOffset(layer, 1, res.mode1v1Offset);
        setLayerOffset(layer, 2, res.mode3v4Offset);
        setLayerOffset(layer, 3, res.mode16v9Offset);

        // Layer size comes from the first frame of the first sheet, so the sheet list and its
        // first frame list must be non-empty.
        final RectObject firstRect = res.spriteSheetList[0].frames[0].frame;
        layer.width = firstRect.w;
        layer.height = firstRect.h;

        final boolean clipRectCompat = !noClipRect;
        final int strideInBytes = noClipRect ? STRIDE_OVERLAY : STRIDE_PLAIN;

        // 1. preparation pass
        float totalDurationInSeconds = 0.0f;
        // The total is needed before the second pass because each keyframe fraction is a start
        // time divided by it.
        for (SpriteSheet1 spriteSheet : res.spriteSheetList) {
            for (FrameInfo1 frame : spriteSheet.frames) {
                totalDurationInSeconds += frame.duration;
            }
        }
        layer.duration = totalDurationInSeconds;

        // 2. animation pass
        final ArrayList<Keyframe> textureIndexKF = new ArrayList<>();
        final ArrayList<Keyframe> frameBaseKF = new ArrayList<>();

        float durationInSeconds = 0.0f;
        for (int i = 0; i < res.spriteSheetList.length; i++) {
            final SpriteSheet1 spriteSheet = res.spriteSheetList[i];
            final int w = spriteSheet.meta.size.w;
            final int h = spriteSheet.meta.size.h;

            float offsetX = 0.0f;
            float offsetY = 0.0f;
            // Only face-attached layers bake the offset into their vertices; overlays are
            // positioned later by computeMatrix.
            if (!noClipRect && null != res.offset) {
                offsetX = res.offset[0];
                offsetY = res.offset[1];
            }
            final float scale = res.scale;

            // Rounds the position up to a multiple of this layer's stride so frameBase is an exact
            // vertex index; e.g. after one overlay quad (64 bytes), a stride-24 layer gives lh =
            // (64+23)/24 = 3 and moves to byte 72.
            int lh = (vertexBuffer.position() + strideInBytes - 1) / strideInBytes;
            vertexBuffer.position(lh * strideInBytes);

            // The texture index equals this file's position in imageList, which is the order
            // getImageFiles returns.
            final int textureIndex = imageList.size();
            final String path = res.dataList[i];
            imageList.add(new File(dir, path));

            for (final FrameInfo1 frame : spriteSheet.frames) {
                // For frames lasting 0.1 s and 0.3 s, the fractions are 0/0.4 = 0 and 0.1/0.4 =
                // 0.25. A zero total puts every key at 0 rather than dividing by zero.
                final float fraction = totalDurationInSeconds > 0.0f ? durationInSeconds / totalDurationInSeconds : 0.0f;
                final int frameBase = (vertexBuffer.position() / strideInBytes);
                textureIndexKF.add(Keyframe.ofInt(fraction, textureIndex));
                frameBaseKF.add(Keyframe.ofInt(fraction, frameBase));

                indexBuffer.putFloat(durationInSeconds); // offset in seconds
                indexBuffer.putInt(textureIndex);
                indexBuffer.putInt(frameBase);
                indexBuffer.putInt(4); // vertex count

                durationInSeconds += frame.duration;

                // Quad is written after frameBase was captured, so frameBase points at this
                // frame's first vertex.
                putQuadVertices(vertexBuffer, frame, layerTypeIndex,
                        offsetX, offsetY, scale, w, h, clipRectCompat);
            }
        }

        ensureEndKeyframe(textureIndexKF);
        ensureEndKeyframe(frameBaseKF);

        final PropertyValuesHolder phTextureIndex = PropertyValuesHolder.ofKeyframe(
                PATH_TEXTURE_INDEX,
                textureIndexKF.toArray(new Keyframe[0]));
        // Both evaluators return the start value, so each index holds until the next keyframe
        // instead of being interpolated between frames.
        phTextureIndex.setEvaluator(Sticker1Interop::holdValueForTexture);

        final PropertyValuesHolder phVertexIndex = PropertyValuesHolder.ofKeyframe(
                PATH_VERTEX_INDEX,
                frameBaseKF.toArray(new Keyframe[0]));
        phVertexIndex.setEvaluator(Sticker1Interop::holdValueForVertex);

        layer.animator = ValueAnimator.ofPropertyValuesHolder(phTextureIndex, phVertexIndex);
        // Seconds to milliseconds; a zero total yields a zero-length animator.
        layer.animator.setDuration((long) (1000.0f * totalDurationInSeconds));
        layer.animator.setRepeatMode(ValueAnimator.RESTART);
        layer.animator.setRepeatCount(ValueAnimator.INFINITE);

        return layer;
    }

    static final Object holdValueForTexture(float fraction, Object start, Object end) {
        return start;
    }

    static final Object holdValueForVertex(float fraction, Object start, Object end) {
        return start;
    }

    private void addLayer(StickerSubRes1 res) {
        // 0..6: face-attached layers, 16..17: overlay layers
        switch (res.typeI) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // typeI doubles as the layer value written into every vertex of this layer.
                addNormalLayer(res, res.typeI);
                break;
            case 16:
            case 17:
                addOverlayLayer(res);
                break;
            default:
                break;
        }
    }

    private void addNormalLayer(StickerSubRes1 res, int layerTypeIndex) {
        final StickerLayer1 layer = createLayer(res, layerTypeIndex, false);
        layerList.add(layer);
    }

    /**
     * Slot 0 gets the default offset, 1 the 1:1, 2 the 3:4 and 3 the 16:9 offset; null or non-pair
     * arrays leave the slot at zero.
     */
    private static void setLayerOffset(StickerLayer1 layer, int aspectModeIndex, float[] offset) {
        if (null != offset && 2 == offset.length) {
            layer.setOffset(aspectModeIndex, offset[0], offset[1]);
        }
    }

    private static void putQuadVertices(
            ByteBuffer buf, FrameInfo1 frame, int layerIndex,
            float cx, float cy, float scale,
            int file_w, int file_h, boolean useClipRect)
    {
        // The quad spans 2*scale in x around 2*cx, and its height follows the frame's h/w; cy is
        // negated so positive values move down. E.g. scale 0.5, offset 0, frame 100x200 gives x in
        // [-0.5,0.5], y in [-1,1].
        final float quadAspectRatio = (float) frame.frame.h / frame.frame.w;

        float x0, y0, x1, y1;
        x0 = (-1.0f + 2.0f * cx) * scale;
        x1 = ( 1.0f + 2.0f * cx) * scale;
        y0 = (-1.0f - 2.0f * cy) * scale * quadAspectRatio;
        y1 = ( 1.0f - 2.0f * cy) * scale * quadAspectRatio;

        float tx0, ty0, tx1, ty1;

        // Texture coordinates are normalized by the sheet size; a frame at x=100, w=100 in a
        // 400-wide sheet maps to u 0.25..0.5.
        tx0 = (float) frame.frame.x / file_w;
        ty0 = (float) frame.frame.y / file_h;
        tx1 = (float) (frame.frame.x + frame.frame.w) / file_w;
        ty1 = (float) (frame.frame.y + frame.frame.h) / file_h;

        // Vertices go top-left, top-right, bottom-left, bottom-right, pairing the top edge y1 with
        // the top texture row ty0.
        putVertex(buf, x0, y1, tx0, ty0, (float) layerIndex, 1.0f, useClipRect);
        putVertex(buf, x1, y1, tx1, ty0, (float) layerIndex, 1.0f, useClipRect);
        putVertex(buf, x0, y0, tx0, ty1, (float) layerIndex, 1.0f, useClipRect);
        putVertex(buf, x1, y0, tx1, ty1, (float) layerIndex, 1.0f, useClipRect);
    }

    /**
     * Writes four or six floats, matching STRIDE_OVERLAY or STRIDE_PLAIN, so the flag must agree
     * with the stride used in createLayer.
     */
    private static void putVertex(ByteBuffer buf, float x, float y, float u, float v, float layer, float alpha, boolean useClipRect) {
        buf.putFloat(x);
        buf.putFloat(y);
        buf.putFloat(u);
        buf.putFloat(v);
        if (useClipRect) {
            buf.putFloat(layer);
            buf.putFloat(alpha);
        }
    }

    private void addOverlayLayer(StickerSubRes1 res) {
        // -1 is never stored, because overlays skip the layer and alpha floats.
        final StickerLayer1 layer = createLayer(res, -1, true);
        overlayLayerList.add(layer);
    }

    public StickerLayer1 getLayer(int layerIndex) {
        return layerList.get(layerIndex);
    }

    /**
     * layer indexes the overlay list. The ortho volume spans x in [-1,1] and y in
     * [-viewRatio,viewRatio], and the translation moves the origin-centred quad so its left edge
     * sits at -1+cx*w and its top at viewRatio-cy*h. E.g. scale 0.5, 100x200 layer, 1080x1920
     * view: w=1, h=2, ww=-0.5, wh≈0.778. Aspect classes other than 0..3 leave out untouched.
     */
    public void computeMatrix(int layer, int width, int height, float[] out) {
        final StickerLayer1 layer1 = overlayLayerList.get(layer);
        final int ratio = StickerUtils.classifyAspect(width, height);

        switch (ratio) {
            case 0:
            case 1:
            case 2:
            case 3:
                final int index = ratio;
                float cx = layer1.getOffsetX(index);
                float cy = layer1.getOffsetY(index);
                float w = 2.0f * layer1.scale; // 缩放后的宽度
                float h = (float) layer1.height / layer1.width * w; // 缩放后的高度
                float viewRatio = (float) height / width;

                float vh = -viewRatio;
                float vw = -1.0f;
                float ph = viewRatio;
                float pw = 1.0f;

                float ww = -2.0f / 2.0f + w / 2.0f + cx * w;
                float wh = viewRatio - h / 2.0f - cy * h;
                float d0 = 0.0f;

                Matrix.setIdentityM(modelMatrix, 0);
                Matrix.translateM(modelMatrix, 0, ww, wh, d0);

                final float dn = 1.0f;
                final float df = -1.0f;
                Matrix.orthoM(projectionMatrix, 0, vw, pw, vh, ph, dn, df);
                Matrix.multiplyMM(out, 0, projectionMatrix, 0, modelMatrix, 0);
                break;
            default:
                break;
        }

    }

    public StickerLayer1 getOverlayLayer(int layerIndex) {
        return overlayLayerList.get(layerIndex);
    }


    public File[] getImageFiles() {
        return imageList.toArray(new File[0]);
    }

    public void initialize() {
        // Both buffers are 1 MiB in native byte order; writes beyond that throw
        // BufferOverflowException. Vertices go to a heap buffer, index records to a direct one.
        vertexBuffer = ByteBuffer.allocate(1024 * 1024);
        vertexBuffer.order(ByteOrder.nativeOrder());
        indexBuffer = ByteBuffer.allocateDirect(1024 * 1024);
        indexBuffer.order(ByteOrder.nativeOrder());

        // 清除老的数据
        imageList = new ArrayList<>();
        layerList = new ArrayList<>();
        overlayLayerList = new ArrayList<>();

        for (StickerSubRes1 subRes : resource.res) {
            addLayer(subRes);
        }

        // rewind resets position to 0 but keeps the limit at capacity, so readers see the whole 1
        // MiB rather than just the bytes written.
        vertexBuffer.rewind();
        indexBuffer.rewind();
    }

    public ByteBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public int getLayerCount() {
        return layerList.size();
    }

    public int getOverlayLayerCount() {
        return overlayLayerList.size();
    }

}
