// Stand-in for an editable sticker material of the render engine SDK
// (com.taobao.android.librace.StickerMaterial). It keeps its transform, frame and time range; its
// size is the size of the material's image. Nothing is drawn.
package com.taobao.android.librace;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;

import java.io.File;

public class StickerMaterial {

    private final long engineHandle;
    private final Point size = new Point();
    private final PointF position = new PointF();
    private final PointF scale = new PointF(1, 1);
    private final int[] frame = new int[4];
    private float rotation;
    private int zOrder;
    private boolean renderEnabled = true;
    private boolean transformEnabled;
    private boolean timeRangeEnabled;
    private long startTime;
    private long endTime;
    private String path;

    public StickerMaterial(long engineHandle) {
        this.engineHandle = engineHandle;
    }

    /**
     * path is an image, or a folder whose first image is the material's.
     */
    public void load(String path, boolean async) {
        this.path = path;
        File image = null == path ? null : new File(path);
        if (null != image && image.isDirectory()) {
            File[] images = image.listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg"));
            image = null != images && images.length > 0 ? images[0] : null;
        }
        size.set(0, 0);
        if (null != image) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getPath(), options);
            size.set(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
        }
        reset();
    }

    /**
     * Back to the material's own transform: centred in its size, unscaled and unrotated.
     */
    public void reset() {
        position.set(size.x / 2f, size.y / 2f);
        scale.set(1, 1);
        rotation = 0;
    }

    public Point getSize() {
        return size;
    }

    public PointF getPosition() {
        return position;
    }

    public PointF getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    public void setScale(float x, float y) {
        scale.set(x, y);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setFrame(int left, int right, int bottom, int top) {
        frame[0] = left;
        frame[1] = right;
        frame[2] = bottom;
        frame[3] = top;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public void setRenderEnabled(boolean enabled) {
        this.renderEnabled = enabled;
    }

    public void setTransformEnabled(boolean enabled) {
        this.transformEnabled = enabled;
    }

    public void setTimeRange(long start, long end) {
        this.startTime = start;
        this.endTime = end;
    }

    public void setTimeRangeEnabled(boolean enabled) {
        this.timeRangeEnabled = enabled;
    }

    public void draw() {
    }

    public void destroy() {
        path = null;
    }
}
