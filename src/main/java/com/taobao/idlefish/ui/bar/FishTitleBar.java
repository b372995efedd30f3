/*
 * Builds a horizontal bar from three text views created in code. The left and right views are
 * sized to their content, and the title takes the remaining width. Clicks on the side views go to
 * whichever BarClickInterface is set at that moment; the title view has no click handler.
 */
package com.taobao.idlefish.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：左按钮、标题、右按钮，点击交给BarClickInterface
 */
public class FishTitleBar extends LinearLayout {

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;
    private BarClickInterface mBarClickInterface;

    public FishTitleBar(Context context) {
        this(context, null);
    }

    public FishTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeftView = new TextView(context);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mRightView = new TextView(context);
        addView(mLeftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 makes the title fill the space the side views leave, and its
        // center gravity centers the text within that space.
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction is used, and
                // clicks made before any listener is set are ignored.
                if (mBarClickInterface != null) {
                    mBarClickInterface.onBarLeftClick();
                }
            }
        });
        mRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBarClickInterface != null) {
                    mBarClickInterface.onBarRightClick();
                }
            }
        });
    }

    public void setBarClickInterface(BarClickInterface barClickInterface) {
        mBarClickInterface = barClickInterface;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * The bar puts no text or icon on the side views itself; callers fill them in through these
     * getters.
     */
    public View getLeftView() {
        return mLeftView;
    }

    public View getRightView() {
        return mRightView;
    }
}
