/*
 * ViewGroup that measures and places only its first child, giving it an unspecified height so it
 * can be taller than the layout itself. The child is placed so its bottom edge meets the layout's
 * bottom, and any extra height sticks out above the top. Other children are never measured or laid
 * out. Layout params are a MarginLayoutParams subclass, so the first child's margins are read.
 */
package com.taobao.taopai.business.qianniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RefreshHeaderLayout extends ViewGroup {
	
	public RefreshHeaderLayout(Context context) {
		this(context, null);
	}

	public RefreshHeaderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RefreshHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill the layout both ways.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Params built from XML keep the child's margin attributes.
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return new LayoutParams(lp);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		
		if (getChildCount() > 0) {
			View c = getChildAt(0);
			int cw = c.getMeasuredWidth();
			int ch = c.getMeasuredHeight();
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int cl = paddingLeft + lp.leftMargin;
			// align the child's bottom edge with this layout's bottom
			int ct = paddingTop + lp.topMargin - (ch - height);
			// Example: layout height 100, child height 300, zero padding and margins: ct = 0 -
			// (300 - 100) = -200, so the child spans -200 to 100 and only its bottom 100 pixels
			// lie inside.
			c.layout(cl, ct, cl + cw, ct + ch);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() > 0) {
			// UNSPECIFIED lets the child take its full desired height whatever this layout's
			// height is.
			int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			View first = getChildAt(0);
			measureChildWithMargins(first, widthMeasureSpec, 0, childHeightSpec, 0);
		}
		// View.onMeasure sizes this layout from its own specs, not from the child, so the layout's
		// height does not follow the child.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public static class LayoutParams extends MarginLayoutParams {
		
		public LayoutParams(int width, int height) {
			super(width, height);
		}
		
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams lp) {
			super(lp);
		}
		
		public LayoutParams(MarginLayoutParams lp) {
			super(lp);
		}

    }

}
