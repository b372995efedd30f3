package com.taobao.taopai.stage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.taobao.taopai.stage.text.TextRasterizer;

/**
 * One line of text drawn into a bitmap the size of its layout rect, stretched to fill it, as a
 * TextLineElement is on the stage.
 */
public class TextBitmap {

    private final TextRasterizer rasterizer;

    private final RectF layoutRect = new RectF();

    private String text;

    private float textSize;

    private int textColor;

    private int typeface;

    public TextBitmap(TextRasterizer rasterizer) {
        this.rasterizer = rasterizer;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextStyle(float size, int color, int typeface) {
        this.textSize = size;
        this.textColor = color;
        this.typeface = typeface;
    }

    public void setLayoutRect(float left, float top, float right, float bottom) {
        layoutRect.set(left, top, right, bottom);
    }

    /**
     * A new bitmap on every call; an empty rect gives a 1x1 bitmap.
     */
    public Bitmap getBitmap() {
        final int width = Math.max(1, Math.round(layoutRect.width()));
        final int height = Math.max(1, Math.round(layoutRect.height()));
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Bitmap line = rasterizer.renderText(text, textSize, textColor, typeface);
        new Canvas(bitmap).drawBitmap(line, null, new Rect(0, 0, width, height), null);
        line.recycle();
        return bitmap;
    }
}
