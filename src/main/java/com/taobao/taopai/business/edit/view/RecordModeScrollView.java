/*
 * Horizontal strip of recording-mode labels. initView places a RadioGroup inside the scroll view,
 * and loadMode fills it with one padded TextView per mode string, working out the scroll offset
 * that centers each label. A tap or setMode recolors the labels, stores mCheckedId and
 * smooth-scrolls to that offset; taps also report the mode for tracking and notify the
 * RecodeModeScrollListener. With exactly two modes, a first-time tip is drawn above the second
 * label until it is tapped or five seconds pass. initView must run before setMode.
 */
package com.taobao.taopai.business.edit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.util.ScreenUtils;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.utils.TPViewUtil;

import java.util.HashMap;

public class RecordModeScrollView extends HorizontalScrollView {
    /**
     * itemSumLength[i] is the distance from the center of the first label to the center of label
     * i, used as the scroll x that centers label i; see the example in loadMode.
     */
    int[]                         itemSumLength;
    int[]                         itemScrollSumLength;
    /**
     * Starts at 0, matching loadMode's setViewChecked(0), so setMode(0) right after initView
     * returns early.
     */
    int                           mCheckedId;
    private int                   mColorSelected;
    private int                   mColorUnSelected;
    private RecodeModeScrollListener  listener;
    private RadioGroup mRadioGroup;
    int               mLastviewWidth;
    /**
     * In dp; converted to pixels in loadMode and split half on each side of every label.
     */
    private static final int ITEM_PADDING = 30; // 左右各padding 15
    private Context               mContext;
    /**
     * Maps a label's text to the name passed to TPUTUtil.trackSwitchMode; a label missing from the
     * map is tracked with null.
     */
    private static HashMap<String, String> modeText2TrackStr = new HashMap<>();

    static {
        modeText2TrackStr.put("自由拍摄","ziyou");
        modeText2TrackStr.put("问答拍摄","wenda");
        modeText2TrackStr.put("模板拍摄","moban");
    }

    public RecordModeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public RecordModeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RecordModeScrollView(Context context) {
        super(context);
        mContext = context;
    }

    private TextView viewTips;
    /**
     * Clearing the field makes later calls, and the tip's layout listener, do nothing.
     */
    private void hideFirstTips() {
        if ( viewTips != null && viewTips.getParent() != null)
        {
            ((ViewGroup) viewTips.getParent()).removeView(viewTips);
            viewTips = null;
        }
    }

    /**
     * 加入模式
     *
     * @param mode
     */
    private void loadMode(String[] mode) {
        // Builds only while the group is empty, so a second call after the labels exist changes
        // nothing.
        if (mRadioGroup.getChildCount() == 0) {
            mLastviewWidth = 0;
            int mPaddingWidth = TPViewUtil.dip2px(getContext(), ITEM_PADDING);//除边缘以外,两个view中间间隔
            itemSumLength = new int[mode.length];//当前位置到左边view左边的总长度
            itemScrollSumLength = new int[mode.length];//当前位置到左边view右边的总长度

            for (int i = 0; i < mode.length; i++) {
                TextView text = new TextView(getContext());
                text.setText(mode[i]);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TPViewUtil.dip2px(getContext(), 30));
                if (i == 0) {//左边，需要有额外宽度
                    // Starting the first label at half the screen, minus half its text width and
                    // half the padding, puts its center at mid-screen when scroll x is 0.
                    lp.leftMargin = TPViewUtil.getScreenWidth(mContext) / 2 - TPViewUtil.measureWidth(text) / 2 - mPaddingWidth / 2;
                }
                else if (i == mode.length - 1)//右边，需要有额外宽度
                {
                    // Extra room after the last label so it can still be scrolled toward the
                    // middle of the screen.
                    lp.rightMargin = TPViewUtil.getScreenWidth(mContext) / 2 - TPViewUtil.measureWidth(text) / 2;
                }
                lp.gravity = Gravity.CENTER;
                text.setPadding(mPaddingWidth / 2, 0, mPaddingWidth / 2, 0);
                text.setId(i);
                mRadioGroup.addView(text, lp);

                // Measured after setPadding, so this width includes the label's padding.
                int nowWidth = TPViewUtil.measureWidth(text);

                // Example with widths 100, 120 and 80: itemSumLength becomes 0, then 0 + 60 + 50 =
                // 110, then 110 + 40 + 60 = 210, the center-to-center distances from the first
                // label; itemScrollSumLength becomes 50, 170 and 250.
                itemSumLength[i] = i == 0 ? 0 : itemSumLength[i - 1] + nowWidth / 2 + mLastviewWidth / 2;//当前总长度
                itemScrollSumLength[i] = i == 0 ? nowWidth / 2 : itemScrollSumLength[i - 1] + nowWidth;//当前总长度
                mLastviewWidth = nowWidth;

                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view id equals its position i, so it indexes both offset arrays and
                        // the group's children.
                        final int index = v.getId();
                        setViewChecked(v.getId());
                        mCheckedId = index;

                        // Tapping the second label removes the first-time tip that points at it.
                        if (mCheckedId == 1){
                            hideFirstTips();
                        }

                        final int pos = itemSumLength[mCheckedId];
                        // Any tracking error is caught here so the scroll and listener call below
                        // still happen.
                        try {
                            TextView current = (TextView) mRadioGroup.getChildAt(mCheckedId);
                            TPUTUtil.trackSwitchMode(modeText2TrackStr.get(current.getText().toString()));
                        }
                        catch (Throwable e)
                        {
                            e.toString();
                        }
                        RecordModeScrollView.this.smoothScrollTo(pos, 0);
                        if (listener != null ) {
                            listener.itemCentered(mCheckedId);
                        }
                    }
                });
            }
            // The first mode starts highlighted, in line with mCheckedId's initial 0 and a scroll
            // x of 0.
            setViewChecked(0);
            //首次进入提示
            if (mode.length == 2 && ScreenUtils.shouldShowFirstTips(getContext())) {
                // The context must be an Activity; the tip goes into its decor view so it can
                // float above this strip.
                ViewGroup vp = (ViewGroup) ((Activity) this.getContext()).getWindow().getDecorView();
                viewTips  = new TextView(getContext());
                final int width  = TPViewUtil.dip2px(getContext(),69);
                final int height = TPViewUtil.dip2px(getContext(),22);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                viewTips.setLayoutParams(layoutParams);
                vp.addView(viewTips);
                viewTips.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tp_qna_tips));
                viewTips.setText(getContext().getResources().getString(R.string.tp_qan_first_tips));
                viewTips.setTextColor(Color.parseColor("#FFFFFF"));
                viewTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                viewTips.setGravity(Gravity.CENTER_HORIZONTAL);
                final View secondItem = mRadioGroup.getChildAt(1);
                // Each layout pass moves the tip so it is centered over the second label and sits
                // 2 px above its top, in window coordinates. After the tip is removed the listener
                // stays attached but returns at once.
                secondItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if ( viewTips == null) return;
                        int[] location = new int[2];
                        secondItem.getLocationInWindow(location);
                        int X_Location = location[0];
                        int Y_Location = location[1];
                        X_Location += secondItem.getWidth()/2 - width/2;
                        Y_Location -= height;
                        Y_Location -= 2;
                        viewTips.layout(X_Location, Y_Location, X_Location + width, Y_Location + height);
                    }
                });
                // Removes the tip after 5000 ms if the second label has not been tapped first.
                viewTips.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideFirstTips();
                    }
                },5000);
            }
        }
    }

    /**
     * checkedId是指某项
     */
    private void setViewChecked(int checkedId) {
        // Only the label at checkedId gets the selected color; an id outside the range leaves
        // every label unselected.
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            if (i == checkedId) {
                ((TextView) mRadioGroup.getChildAt(i)).setTextColor(mColorSelected);
            }
            else {
                ((TextView) mRadioGroup.getChildAt(i)).setTextColor(mColorUnSelected);
            }
        }
    }

    /**
     * 初始化控件
     *
     * @param mode
     */
    public void initView(String[] mode) {
        // The colors must exist before loadMode calls setViewChecked, so they are read first.
        mColorSelected = getResources().getColor(android.R.color.white);
        mColorUnSelected = getResources().getColor(R.color.taopai_white_2percent);
        // 隐藏滚动条
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView holds one direct child, so a second initView call would fail when
        // adding another group.
        mRadioGroup = new RadioGroup(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        this.addView(mRadioGroup, params);
        loadMode(mode);
        mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touch events unconsumed, so dragging does not move the strip; its
        // position changes through the smoothScrollTo calls on tap and in setMode.
        return false;
    }


    /**
     * 设置其中index模式
     *
     * @param index
     *            模式序号
     */
    public void setMode(int index) {
        // Unlike a tap, this neither tracks the switch nor notifies the listener. index must be a
        // valid label position, since itemSumLength is indexed directly.
        if (index == mCheckedId) {
            return;
        }
        setViewChecked(index);
        mCheckedId = index;
        smoothScrollTo(itemSumLength[mCheckedId], 0);
    }

    /**
     * itemCentered receives the tapped label's index once its smooth scroll has been started.
     */
    public interface RecodeModeScrollListener {
        void itemCentered(int index);
    }

    /**
     * 设置模式回调
     *
     * @param listener
     */
    public void setRecordModeListener(RecodeModeScrollListener listener) {
        // A null listener is allowed; the tap handler checks it before calling.
        this.listener = listener;
    }

}
