/*
 * Supplies the overlay fragment, holds the group it belongs to, and renders a page's graffiti for
 * export. merge draws a DrawingTrack into a new ARGB_8888 bitmap of the given size. Each
 * PathShape2D's timed points are replayed as a polyline with a 12-pixel round stroke, and the
 * bitmap is then handed to the callback. A target that is not a DrawingTrack produces no bitmap
 * and no callback.
 */
package com.taobao.taopai.container.image.impl.module.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.NodeList;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.graphics.SolidColor;
import com.taobao.tixel.dom.shape.PathShape2D;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.canvas.Paint2D;
import com.taobao.tixel.dom.v1.canvas.Path2D;

public class GraffitiOverlayModule extends CustomModule {

    private GraffitiModuleGroup group;

    @Override
    protected CustomFragment createFragment() {
        return new GraffitiOverlayFragment();
    }

    public void setGroup(GraffitiModuleGroup group) {
        this.group = group;
    }

    public GraffitiModuleGroup getGroup() {
        return group;
    }


    @Override
    public void merge(final int pageIndex, final Context context, final int width,final  int height,final Object target, final ImageMergeCallback callback) {

        if (target != null && target instanceof DrawingTrack) {
                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                DrawingTrack drawingTrack = (DrawingTrack) target;
                NodeList nodes = drawingTrack.getChildNodes();

                // One paint is shared across all shapes. A shape whose stroke is not a SolidColor
                // is therefore drawn in the previous solid shape's color, or in red if there was
                // none.
                android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.RED);
                paint.setStyle(android.graphics.Paint.Style.STROKE);
                paint.setStrokeWidth(12);
                paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
                paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
                for (Node node : (NodeList<Node>) nodes) {
                    if (node instanceof PathShape2D) {
                        PathShape2D pathShape2D = (PathShape2D) node;
                        Path2D path2D = pathShape2D.getPath();
                        if (path2D == null) {
                            continue;
                        }
                        Paint2D stroke = pathShape2D.getStrokePaint();
                        if (stroke instanceof SolidColor) {
                            paint.setColor(((SolidColor) stroke).getColor());
                        }

                        // Points are stored as (x, y, time) triples
                        float[] solidFloat = (float[]) path2D.getObjectProperty(PropertyId.timedPointArray);

                        android.graphics.Path path = new android.graphics.Path();
                        // A shape with a null or empty point array is not drawn at all.
                        if (solidFloat != null && solidFloat.length > 0) {
                            // Integer division drops any trailing partial triple. For example, 7
                            // floats give 2 points, built from indices 0–1 and 3–4; the times at 2
                            // and 5 are not used, and index 6 is ignored.
                            int len = solidFloat.length / 3;
                            for (int i = 0; i < len; i++) {
                                if (i == 0) {
                                    path.moveTo(solidFloat[i * 3], solidFloat[i * 3 + 1]);
                                } else {
                                    path.lineTo(solidFloat[i * 3], solidFloat[i * 3 + 1]);
                                }
                            }
                            canvas.drawPath(path, paint);
                        }

                    }
                }


            // With a null callback the bitmap is still drawn but never delivered.
            if (callback != null) {
                callback.onMerged(bitmap);
            }
            }

    }
}
