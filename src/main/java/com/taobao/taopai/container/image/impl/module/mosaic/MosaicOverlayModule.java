/*
 * Supplies the overlay fragment and, at merge time, renders the mosaic layer of one page into a
 * bitmap. merge loads the page image within the device's maximum bitmap size and passes it to
 * drawMosaic. drawMosaic turns each path shape of a DrawingTrack into a stroked Path, builds a
 * pixelated copy of the image with createMosaic, and keeps that copy only where the strokes lie.
 * The result goes to the ImageMergeCallback; MosaicModuleGroup sets the group reference right
 * after construction.
 */
package com.taobao.taopai.container.image.impl.module.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.image.external.BitmapSize;
import com.taobao.taopai.business.image.util.BitmapSizeUtil;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.shape.PathShape2D;
import com.taobao.tixel.dom.v1.DrawingTrack;

import java.util.ArrayList;
import java.util.List;

public class MosaicOverlayModule extends CustomModule {

    MosaicModuleGroup moduleGroup;

    public MosaicModuleGroup getModuleGroup() {
        return moduleGroup;
    }

    @Override
    protected CustomFragment createFragment() {
        return new MosaicOverlayFragment();
    }

    public void setModuleGroup(MosaicModuleGroup moduleGroup) {
        this.moduleGroup = moduleGroup;
    }


    /**
     * One stroke to paint into the mask: its path and a paint that carries that stroke's width.
     */
    public static class Segment {

        public Paint paint;

        public Path path;

        public Segment(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }

    }


    /**
     * value must be a DrawingTrack, or the cast throws. If the decoded drawable has no bitmap, the
     * callback is not called.
     */
    final void drawMosaic(Object value, int width, int height, Context context, Bitmap resultBitmap, ImageMergeCallback imageMergeCallback, BitmapDrawable bitmapDrawable) throws Exception {
        Bitmap bitmap = bitmapDrawable.getBitmap();
        if (bitmap != null) {

            List<Segment> segments = new ArrayList<>();
            // Template paint with round joins and caps and corner rounding; each segment gets its
            // own copy holding its width.
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setPathEffect(new CornerPathEffect(10));

            DrawingTrack track = (DrawingTrack) value;

            for (Node segment : track.getChildNodes()) {
                if (segment instanceof PathShape2D) {
                    PathShape2D shape2D = (PathShape2D) segment;
                    float strokeWidth = shape2D.getStrokeWidth();

                    p.setStrokeWidth(strokeWidth);
                    Paint paint = new Paint(p);

                    // Points are stored as flat triples whose first two values are x and y; the
                    // third is skipped. For 9 floats the loop calls moveTo for the first point and
                    // lineTo for the next two. For 7 floats only two points are used and the
                    // leftover float is ignored.
                    float[] childValue = (float[]) shape2D.getPath().getObjectProperty(PropertyId.timedPointArray);
                    Path path = new Path();
                    if (childValue != null && childValue.length > 0) {
                        for (int i = 0; i < childValue.length / 3; i++) {
                            if (i == 0) {
                                path.moveTo(childValue[i * 3], childValue[i * 3 + 1]);
                            } else {
                                path.lineTo(childValue[i * 3], childValue[i * 3 + 1]);
                            }
                        }
                    }

                    segments.add(new Segment(path, paint));
                }
            }

            // Grid cell size in pixels, from a dimension resource.
            Bitmap mosaic = createMosaic(width, height, bitmap, context.getResources().getDimensionPixelSize(R.dimen.taopai_mosaic_default_grid_width));
            if (mosaic == null) {
                // The merge still completes, without this layer.
                if (null != imageMergeCallback) {
                    imageMergeCallback.onMerged(null);
                }
                return;
            }
            // The mask is sized to the mosaic, which follows the image's aspect ratio and can
            // differ in height from resultBitmap.
            Bitmap maskBitmap = Bitmap.createBitmap(mosaic.getWidth(), mosaic.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            for (Segment segment : segments) {
                maskCanvas.drawPath(segment.path, segment.paint);
            }

            maskCanvas.setBitmap(resultBitmap);
            maskCanvas.drawARGB(0, 0, 0, 0);
            // Draws the full mosaic, then draws the stroke mask with DST_IN, which keeps
            // destination pixels scaled by the mask's alpha. The mosaic therefore stays only under
            // the strokes, and the rest becomes transparent.
            maskCanvas.drawBitmap(mosaic, 0, 0, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskCanvas.drawBitmap(maskBitmap, 0, 0, p);
            p.setXfermode(null);
            maskCanvas.save();
            // Both intermediate bitmaps are recycled here; resultBitmap is not recycled and goes
            // to the callback.
            maskBitmap.recycle();
            mosaic.recycle();
            if (null != imageMergeCallback) {
                imageMergeCallback.onMerged(resultBitmap);
            }
        }

    }


    /**
     * Returns a copy of bitmap scaled to width and divided into mShapWidth-square cells, each
     * filled with the color of the cell's top-left pixel. Scaling uses width alone, so a 2000x1500
     * image with width 1000 gives ratio 0.5 and a 1000x750 mosaic whatever height is; height only
     * has to be positive. Returns null for non-positive sizes, a null or recycled bitmap, or when
     * memory runs out.
     */
    private Bitmap createMosaic(int width, int height, Bitmap bitmap, int mShapWidth) {
        try {
            if (width > 0 && height > 0 && bitmap != null && !bitmap.isRecycled()) {
                float ratio = (1.0f * width) / bitmap.getWidth();
                Bitmap b = bitmap;
                // At ratio 1 b stays the caller's bitmap and no scaled copy is made.
                if (ratio != 1) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(ratio, ratio);
                    b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }
                int w = b.getWidth();
                int h = b.getHeight();

                Bitmap mosaic = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mosaic);

                final Paint paint = new Paint();

                paint.setAntiAlias(true);
                // columnCount counts cells along x and rowCount along y. For w=1000 and
                // grid 48, ceil(20.83) gives 21 cells, and the last one is clipped to 40 px.
                int columnCount = (int) Math.ceil(w * 1.0f / mShapWidth);
                int rowCount = (int) Math.ceil(h * 1.0f / mShapWidth);
                for (int i = 0; i < columnCount; ++i) {
                    for (int j = 0; j < rowCount; ++j) {
                        int left = i * mShapWidth, top = j * mShapWidth;
                        int right = left + mShapWidth;
                        if (right > w) {
                            right = w;
                        }
                        int bottom = top + mShapWidth;
                        if (bottom > h) {
                            bottom = h;
                        }
                        // left and top always fall inside b, because they are multiples of the
                        // cell size that stay below w and h.
                        final int color = b.getPixel(left, top);
                        final Rect rect = new Rect(left, top, right, bottom);
                        paint.setColor(color);
                        canvas.drawRect(rect, paint);
                    }
                }
                return mosaic;

            }
            return null;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only DrawingTrack values are rendered; for any other value no callback is made. drawMosaic
     * runs when the image source emits the decoded drawable.
     */
    @Override
    public void merge(int page, Context context, int newWidth, int newHeight, Object currentValue, ImageMergeCallback imageMergeCallback) {
        if (currentValue instanceof DrawingTrack) {
            Bitmap resultBitmap = Bitmap.createBitmap(newWidth, newHeight,  Bitmap.Config.ARGB_8888);
            BitmapSize size = BitmapSizeUtil.getMaxSize(context);
            ImageOptions options = new ImageOptions.Builder().setMaxSizeCompat(size.getWidth(), size.getHeight()).build();
            ImageSupport.getImageBitmap(getEditorSession().getImageEditor().getImagePath(page), options).subscribe(bitmapDrawable -> {
                drawMosaic(currentValue, newWidth, newHeight, context, resultBitmap, imageMergeCallback, bitmapDrawable);
            });
        }
    }
}
