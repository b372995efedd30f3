/*
 * Renders a document tree onto an Android Canvas by acting as a DrawingVisitor over its circles,
 * rectangles, lines, text and groups. drawNode is the entry point: a track tree is filtered by
 * time, and each drawing track first stores its rotation, pivot and view box in fields that
 * drawRotated then turns into a canvas transform. Each shape visit saves the canvas, moves to the
 * shape's position, applies any mask clip, draws with one of three reused Paints and restores.
 * setCanvas, setDocumentSize and setScales must be called before drawing, because all coordinates
 * are derived from them.
 */
package com.taobao.tixel.android.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;

import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.dom.Element;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.Reference;
import com.taobao.tixel.dom.UnitType;
import com.taobao.tixel.dom.impl.DocumentSupport;
import com.taobao.tixel.dom.impl.graphics.AbstractDrawing2D;
import com.taobao.tixel.dom.impl.graphics.DefaultDrawingGroup2D;
import com.taobao.tixel.dom.impl.graphics.DrawingVisitor;
import com.taobao.tixel.dom.impl.graphics.KindOfDrawing2D;
import com.taobao.tixel.dom.impl.shape.DefaultCircle2D;
import com.taobao.tixel.dom.impl.shape.DefaultLine2D;
import com.taobao.tixel.dom.impl.shape.DefaultPathShape2D;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.impl.shape.DefaultText2D;
import com.taobao.tixel.dom.nle.Track;
import com.taobao.tixel.dom.nle.impl.AbstractTrack;
import com.taobao.tixel.dom.nle.impl.DefaultDrawingTrack;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractShape;
import com.taobao.tixel.dom.value.UnitFloat;

public class CanvasDocumentRenderer implements DrawingVisitor {

    private TypefaceResolver typefaceResolver;
    /**
     * Starts as -1, so every bit is set and every kind is enabled until setKindEnabled clears one.
     */
    private int kindFlags = -1;

    private Canvas canvas;

    private float fallbackScale;
    private float lengthScale = 1.0F;
    private float textScale = 1.0F;

    private final Path maskPath;
    private final DrawingVisitor maskVisitor;
    private final Rect tempBounds;

    private float documentWidth;
    private float documentHeight;

    private float viewBoxX;
    private float viewBoxY;
    private float viewBoxWidth;
    private float viewBoxHeight;

    private float rotation = 0.0F;
    private float pivotX = 0.5F;
    private float pivotY = 0.5F;

    {
        fallbackScale = lengthScale;
    }

    /**
     * Scratch value filled by resolveLength on every call and shared by all visits, so one
     * renderer must not draw on two threads at once.
     */
    private final UnitFloat tempValue = new UnitFloat();

    private final Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    private final RectF ovalBounds = new RectF();

    {

        this.maskPath = new Path();
        // Collects the outline of a mask drawing into maskPath; only rectangles contribute.
        this.maskVisitor = new DrawingVisitor() {
            // The mask is added in the coordinates of the masked drawing, after beginTransform has
            // translated and rotated the canvas.
            @Override
            public void visitRectangle2D(DefaultRectangle2D rect) {
                final float w = lengthScale * rect.getWidth();
                final float h = lengthScale * rect.getHeight();

                final float anchorX = rect.getAnchorPointX();
                final float anchorY = rect.getAnchorPointY();
                final float x = resolveLength(rect, PropertyId.x) - anchorX * w;
                final float y = resolveLength(rect, PropertyId.y) - anchorY * h;

                maskPath.addRect(x, y, x + w, y + h, Path.Direction.CW);
            }
        };
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);

        tempBounds = new Rect();
    }

    /**
     * A property whose unit is a view box fraction is scaled by the current track's view box; any
     * other unit is multiplied by fallbackScale. For example, 0.5 in view box width units with a
     * width of 360 gives 180, while 10 in another unit with a fallbackScale of 2 gives 20.
     */
    private float resolveLength(Element element, @PropertyId int propertyId) {
        element.getProperty(propertyId, tempValue);
        float value = tempValue.value;
        // types 4 and 5 are fractions of the view box width and height
        switch (tempValue.type) {
            case UnitType.VIEW_BOX_WIDTH:
                return this.viewBoxWidth * value;
            case UnitType.VIEW_BOX_HEIGHT:
                return this.viewBoxHeight * value;
        }
        return this.fallbackScale * value;
    }

    /**
     * Leaves one canvas save on the stack, so every caller must end with pop(); the restore also
     * removes the mask clip. Rotation is applied after the translation, so a drawing turns about
     * its own position and not about the canvas origin.
     */
    private void beginTransform(AbstractDrawing2D drawing2D) {
        this.canvas.save();
        final float x = resolveLength(drawing2D, PropertyId.x);
        final float y = resolveLength(drawing2D, PropertyId.y);
        this.canvas.translate(x, y);
        this.canvas.rotate(drawing2D.getRotation());

        final Reference reference = drawing2D.getMask();
        if (null != reference) {
            final AbstractDrawing2D maskDrawing = (AbstractDrawing2D) reference.get();
            this.maskPath.reset();
            this.maskVisitor.visitDrawing2D(maskDrawing);
            this.canvas.clipPath(this.maskPath, Region.Op.INTERSECT);
        }
    }

    private float scaleText(float a) {
        return textScale * a;
    }

    private float scaleLength(float a) {
        return lengthScale * a;
    }

    private void pop() {
        this.canvas.restore();
    }

    public void setTypefaceResolver(TypefaceResolver typefaceResolver) {
        this.typefaceResolver = typefaceResolver;
    }

    private Typeface resolveTypeface(String[] names) {
        if (typefaceResolver != null) {
            return typefaceResolver.resolve(names);
        }
        return null;
    }

    /**
     * A bare drawing has its own x and y cancelled here, because beginTransform adds them back, so
     * its position lands on the canvas origin. Nodes of any other type draw nothing.
     */
    public void drawNode(Node root, float time) {
        if (root instanceof Track) {
            drawTrack((Track) root, time);
        } else if (root instanceof AbstractDrawing2D) {
            drawPositioned((AbstractDrawing2D) root);
        }
    }

    private void drawPositioned(AbstractDrawing2D drawing2D) {
        final float x = this.resolveLength(drawing2D, PropertyId.x);
        final float y = this.resolveLength(drawing2D, PropertyId.y);
        this.canvas.save();
        this.canvas.translate(-x, -y);
        drawContent(drawing2D);
        this.canvas.restore();
    }

    /**
     * A track is visible for inPoint <= time < outPoint. Nested tracks get time relative to this
     * track's start: at time 5 with startTime 2, a child sees 3. Only AbstractTrack children of a
     * plain track are followed; only drawing children of a drawing track are drawn.
     */
    public void drawTrack(Track track, float time) {
        final float inPoint = track.getInPoint();
        final float outPoint = track.getOutPoint();
        if (time < inPoint || outPoint <= time) {
            return;
        }

        final float startTime = track.getStartTime();

        if (track instanceof DefaultDrawingTrack) {
            applyTrack((DefaultDrawingTrack) track);

            for (Node child : track.getChildNodes()) {
                if (child instanceof AbstractDrawing2D) {
                    drawRotated((AbstractDrawing2D) child);
                }
            }
        } else {
            for (Node node : track.getChildNodes()) {
                if (node instanceof AbstractTrack) {
                    drawTrack((Track) node, time - startTime);
                }
            }
        }
    }

    /**
     * Overwrites shared fields, so the values from the most recent drawing track stay in effect
     * until the next one is applied.
     */
    private void applyTrack(DefaultDrawingTrack drawingTrack) {
        this.rotation = drawingTrack.getRotation();
        this.pivotX = drawingTrack.getPivotX();
        this.pivotY = drawingTrack.getPivotY();

        this.viewBoxX = drawingTrack.getViewBoxX();
        this.viewBoxY = drawingTrack.getViewBoxY();
        final float viewBoxWidth = drawingTrack.getViewBoxWidth();
        final float viewBoxHeight = drawingTrack.getViewBoxHeight();
        // A view box with a zero or negative width or height falls back to the document size, so
        // drawRotated scales by 1 and no division by zero occurs.
        if (viewBoxWidth > 0 && viewBoxHeight > 0) {
            this.viewBoxWidth = viewBoxWidth;
            this.viewBoxHeight = viewBoxHeight;
        } else {
            this.viewBoxWidth = this.documentWidth;
            this.viewBoxHeight = this.documentHeight;
        }
    }

    /**
     * The pivot is a fraction of the document size: pivotX 0.5 with a width of 1080 rotates about
     * x = 540. Then the view box is stretched to fill the document, so a 540-wide view box on a
     * 1080-wide document scales by 2, and the view box origin is moved to 0,0.
     */
    private void drawRotated(AbstractDrawing2D drawing2D) {
        this.canvas.save();
        this.canvas.rotate(this.rotation,
                this.pivotX * this.documentWidth,
                this.pivotY * this.documentHeight
        );

        this.canvas.scale(
                this.documentWidth / this.viewBoxWidth,
                this.documentHeight / this.viewBoxHeight
        );
        this.canvas.translate(-this.viewBoxX, -this.viewBoxY);

        drawContent(drawing2D);
        this.canvas.restore();
    }

    private void drawContent(AbstractDrawing2D drawing2D) {
        this.visitDrawing2D(drawing2D);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * fallbackScale applies to plain positions from resolveLength, lengthScale to sizes, radii and
     * stroke widths, and textScale to font sizes.
     */
    public void setScales(float fallbackScale, float lengthScale, float textScale) {
        this.fallbackScale = fallbackScale;
        this.lengthScale = lengthScale;
        this.textScale = textScale;
    }

    /**
     * The kind value is used as a bit index into kindFlags.
     */
    public void setKindEnabled(@KindOfDrawing2D int kind, boolean enabled) {
        if (enabled) {
            this.kindFlags |= (1 << kind);
        } else {
            this.kindFlags &= ~(1 << kind);
        }
    }

    public void setDocumentSize(float width, float height) {
        this.documentWidth = width;
        this.documentHeight = height;
    }

    @Override
    public void visitCircle2D(DefaultCircle2D circle) {
        // After the translation, the circle's x and y mark its center.
        this.beginTransform(circle);

        boolean fill = applyFill(fillPaint, circle);
        boolean stroke = applyStroke(strokePaint, circle);

        final float radius = scaleLength(circle.getRadius());
        // Lollipop and later have the drawOval overload that takes four floats; older releases
        // need the reused RectF.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // Fill is drawn before stroke, so the outline stays on top.
            if (fill) {
                this.canvas.drawOval(-radius, -radius, +radius, +radius, fillPaint);
            }
            if (stroke) {
                this.canvas.drawOval(-radius, -radius, +radius, +radius, strokePaint);
            }
        } else {
            ovalBounds.set(-radius, -radius, +radius, +radius);
            if (fill) {
                this.canvas.drawOval(ovalBounds, fillPaint);
            }
            if (stroke) {
                this.canvas.drawOval(ovalBounds, strokePaint);
            }
        }

        pop();
    }

    @Override
    public void visitDrawingGroup2D(DefaultDrawingGroup2D group2D) {
        this.beginTransform(group2D);

        // Children are drawn inside the group's translation, rotation and mask, so their positions
        // are relative to the group. Each child must be an AbstractDrawing2D, or the cast throws.
        for (Node node : group2D.getChildNodes()) {
            this.visitDrawing2D((AbstractDrawing2D) node);
        }

        pop();
    }

    @Override
    public void visitLine2D(DefaultLine2D line) {
        // A line is drawn only when it has a stroke color; its endpoints go straight into the
        // current canvas coordinates, with no save, rotation or mask of its own.
        if (!applyStroke(strokePaint, line)) {
            return;
        }

        final float x1 = resolveLength(line, PropertyId.x);
        final float y1 = resolveLength(line, PropertyId.y);
        final float x2 = resolveLength(line, PropertyId.toX);
        final float y2 = resolveLength(line, PropertyId.toY);
        this.canvas.drawLine(x1, y1, x2, y2, strokePaint);
    }

    @Override
    public void visitPathShape2D(DefaultPathShape2D pathShape2D) {
        // path shapes are not drawn
    }

    @Override
    public void visitRectangle2D(DefaultRectangle2D rect) {
        beginTransform(rect);

        boolean fill = applyFill(fillPaint, rect);
        boolean stroke = applyStroke(strokePaint, rect);

        float w = scaleLength(rect.getWidth());
        float h = scaleLength(rect.getHeight());

        float anchorX = rect.getAnchorPointX();
        float anchorY = rect.getAnchorPointY();

        // The anchor sets which point of the box sits at the position: with w 100 and anchorX 0.5,
        // l is -50 and r is 50.
        float l = -anchorX * w;
        float t = -anchorY * h;
        float r = l + w;
        float b = t + h;
        final float radius = scaleLength(rect.getCornerRadius());
        // Rounded corners need both a nonzero radius and the float overload of drawRoundRect from
        // Lollipop; otherwise the corners are square.
        if (0.0F != radius && Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            if (fill) {
                canvas.drawRoundRect(l, t, r, b, radius, radius, fillPaint);
            }
            if (stroke) {
                canvas.drawRoundRect(l, t, r, b, radius, radius, strokePaint);
            }
        } else {
            if (fill) {
                canvas.drawRect(l, t, r, b, fillPaint);
            }
            if (stroke) {
                canvas.drawRect(l, t, r, b, strokePaint);
            }
        }

        pop();
    }

    /**
     * A color of 0, which is also the default colorOf gets here, means no fill. setAlpha must come
     * after setColor because setColor also sets the alpha; the shape's alpha replaces the color's
     * own, so 0.5 becomes round(127.5) = 128.
     */
    private static boolean applyFill(Paint paint, AbstractShape shape) {
        final int rgba = DocumentSupport.colorOf(shape.getFillPaint(), 0);
        if (rgba == 0) {
            return false;
        } else {
            paint.setColor(rgba);
            paint.setAlpha(Math.round(0xFF * shape.getAlpha()));
            return true;
        }
    }

    /**
     * Follows the same rules as applyFill, and also scales the stroke width by lengthScale.
     */
    private boolean applyStroke(Paint paint, AbstractShape shape) {
        final int rgb = DocumentSupport.colorOf(shape.getStrokePaint(), 0);
        if (rgb == 0) {
            return false;
        } else {
            paint.setColor(rgb);
            paint.setStrokeWidth(scaleLength(shape.getStrokeWidth()));
            paint.setAlpha(Math.round(0xFF * shape.getAlpha()));
            return true;
        }
    }

    @Override
    public void visitText2D(DefaultText2D text2D) {

        // bit 2 of kindFlags enables text drawing
        if (0 == (kindFlags & 4)) {
            return;
        }

        // These early returns happen before beginTransform, so they leave no canvas save to
        // restore.
        final String text = text2D.getTextContent();
        if (null == text) {
            return;
        }

        this.beginTransform(text2D);

        final float fontSize = scaleText(text2D.getFontSize());

        final Paint textPaint = this.textPaint;

        Typeface typeface = resolveTypeface(text2D.getFontFamily());
        // When no resolver is set, the typeface is null, and Paint treats null as clearing any
        // earlier typeface.
        textPaint.setTypeface(typeface);

        final boolean fill = applyFill(textPaint, text2D);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(text2D.getTextAlign() != null ? text2D.getTextAlign() : Paint.Align.LEFT);

        final Paint.FontMetricsInt fm = fontMetrics;

        textPaint.getFontMetricsInt(fm);
        final int fontHeight = fm.bottom - fm.top;

        final float targetWidth = text2D.getWidth();
        final float targetHeight = text2D.getHeight();

        // With a positive target width the text is clipped to the anchored box instead of being
        // broken into lines.
        final boolean wrap = targetWidth > 0;

        final float width = targetWidth > 0 ? targetWidth : textPaint.measureText(text);
        final float height = targetHeight > 0 ? targetHeight : (fm.bottom - fm.top);

        if (wrap) {
            final float clipX = -width * text2D.getAnchorPointX();
            final float clipY = -height * text2D.getAnchorPointY();
            this.canvas.clipRect(clipX, clipY, clipX + width, clipY + height);
        }

        Paint.Align align = text2D.getTextAlign();
        if (align == null) {
            align = Paint.Align.LEFT;
        }
        final float offX;
        // The paint's text alignment decides which end of the text sits at x, so x goes to the
        // right edge for RIGHT and to the middle for CENTER.
        switch (align) {
            case RIGHT:
                offX = width;
                break;
            case CENTER:
                offX = width / 2;
                break;
            default:
                offX = 0;
                break;
        }
        // Centers the font's top-to-bottom box vertically and yields a baseline: with height 100,
        // top -40 and bottom 10, fontHeight is 50 and the baseline is at 65, so the glyphs span 25
        // to 75.
        final float offY = (height - fontHeight) / 2 - fm.top;

        final float anchorX = text2D.getAnchorPointX();
        final float anchorY = text2D.getAnchorPointY();

        final float dx = -width * anchorX;
        final float dy = -height * anchorY;

        // Only the fill color draws text; a stroke color is ignored.
        if (fill) {
            this.canvas.drawText(text, offX + dx, offY + dy, textPaint);
        }

        this.pop();
    }

}
