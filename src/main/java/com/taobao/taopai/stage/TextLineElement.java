/*
 * Rasterizes one line of styled text into a bitmap whenever the native element requests a bitmap
 * update. The setters only store text and style; drawing happens in onUpdateBitmap.
 */
package com.taobao.taopai.stage;

import android.graphics.Bitmap;

import com.taobao.taopai.stage.text.TextRasterizer;

public class TextLineElement extends TextureElement {

    private final TextRasterizer rasterizer;

    private String text;

    private float textSize;

    private int textColor;

    private int typeface;

    public TextLineElement(TextRasterizer rasterizer) {
        super();
        this.rasterizer = rasterizer;
    }

    public void setTextStyle(float size, int color, int typeface) {
        this.textColor = color;
        this.textSize = size;
        this.typeface = typeface;
    }

    @Override
    protected void onUpdateBitmap() {
        super.onUpdateBitmap();

        Bitmap bitmap = rasterizer.renderText(text, textSize, textColor, typeface);
        setBitmap(bitmap);
        // Recycled right after it is handed over, so this element never keeps the rendered bitmap
        // and each update renders anew.
        bitmap.recycle();
    }

    public void setBounds(float left, float top, float right, float bottom) {
        // Edges become a position and a size: (10, 20, 110, 70) gives position (10, 20) and size
        // (100, 50).
        setPosition(left, top);
        setSize(right - left, bottom - top);
    }

    public void setText(String text) {
        this.text = text;
    }
}
