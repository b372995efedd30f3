/*
 * A TextView that reads a custom font and a line-spacing multiplier from styled attributes, and
 * can take text from any thread by posting setText to the UI thread. The multiplier is applied
 * lazily in onDraw: one-line text gets no extra spacing, and multi-line text gets textSize times
 * lineSpace. The two cooperate through preLineCount, which setText resets to 0 so the next draw
 * decides again. setTextViewAppearance reapplies the font, padding and multiplier from a style
 * resource.
 */
package com.taobao.idlefish.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taobao.idlefish.baseui.R;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.ui.util.ThreadUtils;
import com.taobao.idlefish.ui.util.TypefaceUtils;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 提供字体设置和异步setText功能的TextView
 *
 */
public class FishTextView extends TextView {
	/**
	 * Line count at the last spacing change; 0 means no decision since the last setText, and
	 * onDraw compares against it so setLineSpacing is not called on every frame.
	 */
	private int preLineCount = 0;
	protected float lineSpace = 0;// 行距，按字号的倍数计算

	public FishTextView(Context context) {
		this(context, (AttributeSet)null);
	}

	public FishTextView(Context context, AttributeSet attrs) {
		// Passes the theme attribute fishTextViewStyle as the default style, so a theme can set
		// the font and lineSpace for every instance.
		this(context, attrs, R.attr.fishTextViewStyle);
	}

	public FishTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		// Values resolve from the XML attributes first, then the style referenced by defStyleAttr,
		// then Widget_FishTextView_Default.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FishTextView,
				defStyleAttr,
				R.style.Widget_FishTextView_Default);
		if (a != null) {
			try {
				String fontName = a.getString(R.styleable.FishTextView_customFont);
				lineSpace = a.getFloat(R.styleable.FishTextView_lineSpace, 0);
				TypefaceUtils.applyFont(this.getContext(), this, fontName);
				a.recycle();
			} catch (Throwable e) {
				a.recycle();
				PEnv env = XModuleCenter.moduleForProtocol(PEnv.class);
				if (env.getDebug()) {
					throw new RuntimeException(e);
				}

				PTBS tbs = XModuleCenter.moduleForProtocol(PTBS.class);
				tbs.errorLog("FishTextView init()", e.getClass().getSimpleName() + ", " + e.getMessage());
			}
		}
	}

	public void asyncSetText(final CharSequence text) {
		// setText runs inside a Runnable handed to ThreadUtils.runOnUiThread, so callers off the
		// UI thread can use it, and the override below still resets preLineCount.
		ThreadUtils.runOnUiThread(new Runnable() {
			public void run() {
				FishTextView.this.setText(text);
			}
		}, true);
	}

	public void asyncSetText(final CharSequence text, final BufferType type) {
		ThreadUtils.runOnUiThread(new Runnable() {
			public void run() {
				FishTextView.this.setText(text, type);
			}
		}, true);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 单行时去掉行距，多行时按字号比例设置行距
		if(this.getText()!=null && !StringUtil.isEmpty(this.getText().toString())){
			int lineCount = this.getLineCount();
			// Example: on the first draw of one-line text, preLineCount is 0 and lineCount is 1,
			// so the spacing is cleared and preLineCount becomes 1, which stops later draws from
			// repeating this.
			if(preLineCount==0 && lineCount==1){
				this.setLineSpacing(0,1);
				preLineCount = 1;
			}
			// Example: with text wrapping to 3 lines, textSize 30 and lineSpace 0.5, the extra
			// spacing is 15px. The posted postInvalidate forces another draw, because this frame
			// was drawn with the old spacing.
			if(lineCount != preLineCount && lineCount>1){
				this.setLineSpacing(this.getTextSize()*lineSpace,1);
				this.post(new Runnable() {
					@Override
					public void run() {
						postInvalidate();
					}
				});
				preLineCount = lineCount;				
			}			
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Throwable e) {
			// 忽略测量异常
		}
	}

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Resetting to 0 makes the next onDraw treat the new text as not yet measured, so its
        // single-line or multi-line spacing is chosen again.
        preLineCount = 0;
    }

    public void setTextViewAppearance(@StyleRes int resId) {
    	if(Build.VERSION.SDK_INT < 23){ //6.0 以下才走这个分支
			// Below API 23 only the Context-taking form of setTextAppearance is available.
			setTextAppearance( getContext(),resId);
		} else {
			setTextAppearance(resId);
		}

        TypedArray a = getContext().obtainStyledAttributes(resId, R.styleable.FishTextView);
        if (a != null) {
            String fontName = a.getString(R.styleable.FishTextView_customFont);
            // The default is false, so applying a style that omits includeFontPadding turns the
            // padding off.
            boolean includeFontPadding = a.getBoolean(R.styleable.FishTextView_includeFontPadding, false);
            setIncludeFontPadding(includeFontPadding);
            // The current typeface is kept when the style names no font.
            if(!TextUtils.isEmpty(fontName)) {
                TypefaceUtils.applyFont(getContext(), this, fontName);
            }
            float lineSpace2 = a.getFloat(R.styleable.FishTextView_lineSpace, 0);
            a.recycle();
            
            // The relayout is posted only when the multiplier actually changes, and it runs after
            // this call returns.
            if(lineSpace != lineSpace2){
            	lineSpace = lineSpace2;
            	post(new Runnable() {
    				
    				@Override
    				public void run() {
    					requestLayout();
    				}
    			});
            }
        }
    }


}
