/*
 * Returns the ARGB color of a paint that is a SolidColor, and the fallback for any other paint,
 * including null, since instanceof is false for null.
 */
package com.taobao.taopai.tixel;

import android.support.annotation.ColorInt;

import com.taobao.tixel.dom.graphics.SolidColor;
import com.taobao.tixel.dom.v1.canvas.Paint2D;

public class DrawingElementSupport
{
	@ColorInt
	public static int resolveColor( Paint2D paint, @ColorInt int fallback )
	{
		int color = fallback;
		if ( paint instanceof SolidColor ) {
			final SolidColor solidColor = (SolidColor) paint;
			color = solidColor.getColor();
		}

		return color;
	}
}
