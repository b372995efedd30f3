/*
 * Draws one line of text into a newly allocated ARGB bitmap, and measures the size such a bitmap
 * would have. Both methods reconfigure one shared TextPaint, and rendering also points one reused
 * Canvas at each new bitmap, so calls on one instance share state and must not overlap across
 * threads. measureText leaves the paint color as it is and returns the same width and height
 * renderText would allocate.
 */
package com.taobao.taopai.stage.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;

import com.taobao.taopai.stage.Typefaces;

public class TextRasterizer
{
	private final Canvas canvas = new Canvas();

	private final TextPaint paint;

	public TextRasterizer()
	{
		super();

		this.paint = new TextPaint();
	}

	public Bitmap renderText( String text, float textSize, int color, int typefaceIndex )
	{
		paint.setColor( color );
		paint.setAntiAlias( true );
		paint.setTypeface( Typefaces.getTypeface( typefaceIndex ) );
		paint.setTextSize( textSize );
		paint.setStyle( Paint.Style.FILL );

		final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Height is bottom minus top, where top is negative: top -30 and bottom 8 give 38 px.
		// Empty text gives width 0, which Bitmap.createBitmap rejects, so the width is at least 1.
		final Bitmap bitmap = Bitmap.createBitmap( Math.max( 1, (int)Math.ceil( paint.measureText( text ) ) ), metrics.bottom - metrics.top, Bitmap.Config.ARGB_8888 );
		canvas.setBitmap( bitmap );
		// The baseline y is minus top, so ascenders start at row 0: with top -30 the baseline sits
		// at y 30 and descenders fill the rows down to 38.
		canvas.drawText( text, 0, - metrics.top, paint );
		return bitmap;
	}

	public Point measureText( String text, float textSize, int typefaceIndex )
	{
		paint.setAntiAlias( true );
		paint.setTypeface( Typefaces.getTypeface( typefaceIndex ) );
		paint.setTextSize( textSize );
		paint.setStyle( Paint.Style.FILL );

		final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return new Point( Math.max( 1, (int)Math.ceil( paint.measureText( text ) ) ), metrics.bottom - metrics.top );
	}
}
