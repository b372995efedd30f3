/*
 * Supplies the rows a TPSegmentedDrawable draws: a row count, chart-wide and per-row floats chosen
 * by key, and a drawable for each row.
 */
package com.taobao.taopai.business.record.recordline;

import android.graphics.drawable.Drawable;

public interface TPChartAdapter
{

	int getCount();

	float getFloat(int column);

	float getFloat(int row, int column);

	Drawable getDrawable(int row);


	/**
	 * Every method throws UnsupportedOperationException. Subclasses override only what they use,
	 * so an unknown key passed to super throws.
	 */
	class Stub implements TPChartAdapter
	{
		@Override
		public int getCount()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public float getFloat(int column)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public float getFloat(int row, int column)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public Drawable getDrawable(int row)
		{
			throw new UnsupportedOperationException();
		}


	}

}
