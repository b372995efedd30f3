/*
 * Checks under Robolectric that rendering an empty string at size 32 in white with the built-in
 * default typeface still gives a bitmap whose width is above zero.
 */
package com.taobao.taopai.stage.text;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.taobao.taopai.stage.Typefaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextRasterizerTest {

    @Test
    public void emptyTextRendersABitmap() {
        Bitmap bitmap = new TextRasterizer().renderText("", 32, Color.WHITE, Typefaces.ID_BUILTIN_DEFAULT);
        assertTrue(bitmap.getWidth() > 0);
    }
}
