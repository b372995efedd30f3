/*
 * Draws a draggable image tag: a translucent grey circle with a white dot, a short white line, and
 * a grey rounded box with a white outline around the text. reLayout places these parts for the
 * current direction, with the box left of the dot (LEFT) or right of it (RIGHT). onDraw paints
 * them offset by olPadding and scaled about the view centre. onTouchEvent uses the touch slop to
 * tell taps from drags: a drag moves the view and, on release, saves its position as fractions of
 * outerWidth and outerHeight; a tap near the dot flips direction, and any other tap reports a
 * click to ILabelListener.
 */
package com.taobao.taopai.business.image.edit.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.taobao.taopai.utils.TPViewUtil;

public class OnionLabel extends View {
    private final String TAG = "OnionLabel";

    /**
     * Holds LEFT or RIGHT; reLayout reads it on every layout pass and changeDirection toggles it.
     */
    private int mLayoutDirection; // Label's export direction (left or right)
    private int mIndex;
    /**
     * Margin around all drawn parts. onMeasure reserves it twice in width and four times in
     * height, and onDraw adds it to every element except the rounded boxes, whose rects already
     * include it.
     */
    public float olPadding = 24;

    /* 移动的流程中阻止点击事件的最小阀值 */
    private int mTouchSlop;
    /**
     * Holds the id from ACTION_DOWN while the gesture can still be a tap. It is set to -1 once
     * movement passes mTouchSlop or on ACTION_CANCEL, and ACTION_UP reads -1 as "a drag just
     * ended".
     */
    private int mActivePointerId;
    private ILabelListener listener;
    /**
     * When true, a click reports empty text instead of the real label text.
     */
    private boolean isGuideLabel;

    // Paints
    private Paint mBackgroundPaint;
    private Paint mForegroundPaint;
    private Paint mForegroundStrokePaint;
    private Paint mTextPaint;

    // Label data
    private String mLabelText; // label text
    /**
     * Unlike mLabelText it is never truncated, and it keeps a null passed to setLabelText.
     */
    private String mRealLabelText;  // 原始的标签文案，最初为空
    /**
     * Recomputed from mTextPaint in init and onMeasure; empty text gives 0, which leaves the dot,
     * the line and an empty box.
     */
    private float mTextsWidth; // text's width

    /**
     * Shared by all labels. -1 disables truncation; any other value makes setLabelText keep that
     * many characters and append "...".
     */
    public static int maxTagLen = -1;

    /**
     * Filled box in view coordinates with olPadding already included; mRoundRectPosOut is the same
     * box inset by 1 px on each side for the 2 px white outline.
     */
    private RectF mRoundRectPos;
    private RectF mRoundRectPosOut;

    private float mTextHeight; // text's height
    /**
     * Stored as a fraction rather than a percentage: updatePos writes (left - vTwinkleCircle.left)
     * / outerWidth here.
     */
    private float mLabelPosX; // label's x position(%)
    private float mLabelPosY; // label's y position(%)
    /**
     * Applied only in onDraw, about the view centre, so it changes the drawn size but not the
     * measured size or the touch geometry.
     */
    private float mScaleFactor;

    /**
     * Filled by reLayout in local coordinates, before olPadding is added.
     */
    private Values vTwinkleCircle;
    private Values vWhiteCircle;
    private Values vLine;
    private Values vText;

    /**
     * Size of the area that positions are normalized against; the constructor replaces these
     * defaults.
     */
    private int outerWidth = 800;
    private int outerHeight = 1066;

    /**
     * Radius of the grey circle; hitTest also uses it as its unit, allowing four of these on each
     * side of the dot.
     */
    private static final float mTwinkleMaxRadius = 16f;                       // 纯色闪烁圆点半径
    private static final float mWhiteCircleRadius = 6f;                       // 纯白小圆点半径
    private static final float mLineWidth = 31f;                    // 背景线条长度
    private static final float mRoundRectRadius = 24f;                          // 圆角矩形的半径

    private int lastX;
    private int lastY;

    private Rect rect;

    /**
     * Centre of the grey circle in local coordinates, without olPadding.
     */
    public int getLeftX() {
        return (int) vTwinkleCircle.left;
    }

    public int getLeftY() {
        return (int) vTwinkleCircle.top;
    }

    /**
    闪烁圆点的 x 坐标*2-标签的宽度
     */
    public int getLeftLength() {
        // Twice the dot's x minus the view width. In LEFT with text width 100, the dot sits at 179
        // and the measured width is 259, giving 99; changeLabelOrientation adds this to getLeft
        // when flipping.
        return (int) vTwinkleCircle.left * 2 - getWidth();
    }

    // 一些数据暂存地
    private class Values {
        /**
         * For circles, left and top are the centre and extent is the radius. For the line, left
         * and top are the start, extent is the end x and endY is the end y. For text, left is x
         * and top is the baseline.
         */
        private float left = 0.0f;
        private float top = 0.0f;
        private float extent = 0.0f;
        private float endY = 0.0f;
    }

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * textSizePx passes through TPViewUtil.dip2px before it is used as the text size, and outWidth
     * and outHeight become the normalizing area. The touch slop is read before init, which builds
     * the paints and resets direction to LEFT and scale to 1.
     */
    public OnionLabel(Context context, int textSizePx, int outWidth, int outHeight) {
        super(context);

        mTextHeight = TPViewUtil.dip2px(getContext(), textSizePx);
        outerWidth = outWidth;
        outerHeight = outHeight;
        mLabelText = "";
        mRealLabelText = "";

        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();

        init();
    }

    private void init() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        // A zero size keeps the paint's default text size and stores that value as mTextHeight.
        if (mTextHeight == 0) {
            mTextHeight = mTextPaint.getTextSize();
        } else {
            mTextPaint.setTextSize(mTextHeight);
        }

        // init runs only from the constructor, where mLabelText is still empty, so this sets 0;
        // onMeasure later measures the real text.
        if (!mLabelText.isEmpty()) {
            mTextsWidth = mTextPaint.measureText(mLabelText); // 测量文字长度
        } else {
            mTextsWidth = 0;
        }

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Translucent grey shared by the outer circle and the box fill.
        mBackgroundPaint.setColor(0x4d666666);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mForegroundPaint.setColor(Color.WHITE);
        mForegroundPaint.setStyle(Paint.Style.FILL);
        mForegroundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mForegroundStrokePaint.setColor(Color.WHITE);
        mForegroundStrokePaint.setStyle(Paint.Style.STROKE);
        mForegroundStrokePaint.setStrokeWidth(2);

        mRoundRectPos = new RectF(0, 0, 0, 0);
        mRoundRectPosOut = new RectF(0, 0, 0, 0);

        vTwinkleCircle = new Values();
        vWhiteCircle = new Values();
        vLine = new Values();
        vText = new Values();

        mLayoutDirection = LEFT;
        mScaleFactor = 1.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Remeasured here because setLabelText only calls requestLayout; reLayout in onLayout then
        // reads this width.
        if (!mLabelText.isEmpty()) {
            mTextsWidth = mTextPaint.measureText(mLabelText); // 测量文字长度
        } else {
            mTextsWidth = 0;
        }

        // Only AT_MOST dimensions are computed; EXACTLY and UNSPECIFIED keep the given size. Width
        // is text + 2*16 + 31 + 2*24 + 2*padding, so text 100 with padding 24 gives 259; height is
        // 4*24 + 24 = 120.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            width = (int) (mTextsWidth + (2 * mTwinkleMaxRadius + mLineWidth + 2 * mRoundRectRadius) + 2 * olPadding);
            height = (int) (4 * olPadding + mRoundRectRadius);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = (int) (mTextsWidth + (2 * mTwinkleMaxRadius + mLineWidth + 2 * mRoundRectRadius) + 2 * olPadding);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = (int) (4 * olPadding + mRoundRectRadius);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Reruns placement on every layout pass, after onMeasure has refreshed mTextsWidth.
        reLayout(mLayoutDirection);
    }

    // Calculate the elements to draw
    private void reLayout(int direction) {
        if (direction == LEFT) { // 内容物朝左
            // The box starts at x 0 and spans the text plus two radii, and the line runs 31 px
            // from its right edge to the dot. With text 100, the box ends at 148 and the dot sits
            // at 179.
            vTwinkleCircle.left = mTextsWidth + 2 * mRoundRectRadius + mLineWidth;
            vTwinkleCircle.top = mRoundRectRadius;
            vTwinkleCircle.extent = mTwinkleMaxRadius;

            vWhiteCircle.left = mTextsWidth + 2 * mRoundRectRadius + mLineWidth;
            vWhiteCircle.top = mRoundRectRadius;
            vWhiteCircle.extent = mWhiteCircleRadius;

            vLine.left = mTextsWidth + 2 * mRoundRectRadius + mLineWidth - mLineWidth;
            vLine.top = mRoundRectRadius;
            vLine.extent = mTextsWidth + 2 * mRoundRectRadius + mLineWidth;
            vLine.endY = mRoundRectRadius;

            mRoundRectPos.set(0 + olPadding, 0 + olPadding, mTextsWidth + 2 * mRoundRectRadius + olPadding,
                    2 * mRoundRectRadius + olPadding);
            mRoundRectPosOut.set(1 + olPadding, 1 + olPadding, mTextsWidth + 2 * mRoundRectRadius - 1 + olPadding,
                    2 * mRoundRectRadius - 1 + olPadding);

            // The baseline puts the midpoint of the font's top and bottom at y 24, the box's
            // vertical centre before padding.
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            int baseline = (int) (mRoundRectRadius - fm.top / 2 - fm.bottom / 2); // 文字在圆角矩形垂直居中
            vText.left = mRoundRectRadius;
            vText.top = baseline;

        } else { // 内容物朝右
            // The dot is at x 16 and the line runs from 16 to 47. The box spans from 47 (plus
            // padding) to 47 + text + 48, and the text starts one corner radius inside it, at 71.
            vTwinkleCircle.left = mTwinkleMaxRadius;
            vTwinkleCircle.top = mRoundRectRadius;
            vTwinkleCircle.extent = mTwinkleMaxRadius;

            vWhiteCircle.left = mTwinkleMaxRadius;
            vWhiteCircle.top = mRoundRectRadius;
            vWhiteCircle.extent = mWhiteCircleRadius;

            vLine.left = mTwinkleMaxRadius;
            vLine.top = mRoundRectRadius;
            vLine.extent = mTwinkleMaxRadius + mLineWidth;
            vLine.endY = mRoundRectRadius;

            mRoundRectPos.set(mTwinkleMaxRadius + mLineWidth + olPadding, 0 + olPadding,
                    mTextsWidth + mTwinkleMaxRadius + 2 * mRoundRectRadius + mLineWidth + olPadding,
                    2 * mRoundRectRadius + olPadding);

            mRoundRectPosOut.set(mTwinkleMaxRadius + mLineWidth + 1 + olPadding, 1 + olPadding,
                    mTextsWidth + mTwinkleMaxRadius + 2 * mRoundRectRadius + mLineWidth - 1 + olPadding,
                    2 * mRoundRectRadius - 1 + olPadding);

            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            int baseline = (int) (mRoundRectRadius - fm.top / 2 - fm.bottom / 2); // 文字在圆角矩形垂直居中
            vText.left = mTwinkleMaxRadius + mLineWidth + mRoundRectRadius;
            vText.top = baseline;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // The scale pivots on the view centre, and restore undoes it so it does not outlast this
        // draw.
        canvas.scale(mScaleFactor, mScaleFactor, getWidth() / 2, getHeight() / 2);

        // Drawn back to front: grey circle, white dot over it, line, box fill, outline, and text
        // last so it stays on top.
        canvas.drawCircle(vTwinkleCircle.left + olPadding, vTwinkleCircle.top + olPadding, vTwinkleCircle.extent,
                mBackgroundPaint);
        canvas.drawCircle(vWhiteCircle.left + olPadding, vWhiteCircle.top + olPadding, vWhiteCircle.extent,
                mForegroundPaint);
        canvas.drawLine(vLine.left + olPadding, vLine.top + olPadding, vLine.extent + olPadding, vLine.endY + olPadding,
                mForegroundStrokePaint);
        // No olPadding is added here because both rects already contain it.
        canvas.drawRoundRect(mRoundRectPos, mRoundRectRadius, mRoundRectRadius, mBackgroundPaint);
        canvas.drawRoundRect(mRoundRectPosOut, mRoundRectRadius, mRoundRectRadius, mForegroundStrokePaint);
        canvas.drawText(mLabelText, vText.left + olPadding, vText.top + olPadding, mTextPaint);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is compared unmasked, so pointer-down and pointer-up events of extra fingers
        // match no case and are simply consumed.
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (getParent() != null) {
                    // Keeps the parent from intercepting the moves that follow, so the drag
                    // reaches this view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mActivePointerId = event.getPointerId(0);
                // lastX and lastY stay fixed for the whole gesture. The view is moved under the
                // finger on each move and getX is relative to the view, so x - lastX acts as the
                // step since the previous move.
                lastX = (int) event.getX(0);
                lastY = (int) event.getY(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int x = (int) event.getX(0);
                final int y = (int) event.getY(0);

                /**
                 * CLICK 事件和 MOVE 事件都可能在移动的时候触发，比如快速移动
                 * 所以这里需要过滤抖动，手指按下去的时候有细微的抖动，
                 * 我们得确定用户是要移动 D&D，还是要点击 CLICK
                 * D.C = √(x2-x1)^2 + (y2-y1)^2
                 */
                if (mActivePointerId != -1) {
                    // Euclidean distance from the down point. Until it exceeds mTouchSlop, moves
                    // are ignored; for example, with slop 24, a 10 px jitter stays a tap. After
                    // the first larger move the id is -1 and this check is skipped.
                    if (Math.sqrt(Math.pow((x - lastX), 2) + Math.pow((y - lastY), 2)) > mTouchSlop) {
                        mActivePointerId = -1;
                    } else {
                        break;
                    }
                }

                if (listener != null) {
                    listener.onLabelMove(this, x, y);
                }

                dragView(x - lastX, y - lastY);
                break;
            }

            case MotionEvent.ACTION_UP: {
                // -1 means a drag took place, so the new position is saved and the release is
                // reported instead of a click.
                if (-1 == mActivePointerId) {
                    updatePos();

                    if (listener != null) {
                        listener.onLabelMoveRelease(this);
                    }
                } else {
                    int pointerIndex = event.findPointerIndex(mActivePointerId);
                    final float posX = event.getX(pointerIndex);
                    final float posY = event.getY(pointerIndex);

                    // Taps near the dot flip the direction and save the shifted position; any
                    // other tap counts as a click.
                    if (hitTest(posX, posY)) {
                        changeLabelOrientation();
                        updatePos();
                    } else {
                        if (listener != null) {
                            listener.onLabelClicked(getIndex(), isGuideLabel ? "" : getRealLabelText());
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = -1;
                break;
            }

        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Moves the view by changing its bounds directly, without requestLayout. The listener may
     * clamp the new left and top, and width and height are kept.
     */
    private void dragView(int incrementX, int incrementY) {
        final int left = getLeft();
        final int top = getTop();
        final int width = getWidth();
        final int height = getHeight();

        int adjustedLeft = left + incrementX;
        int adjustedTop = top + incrementY;
        if (listener != null) {
            adjustedLeft = listener.onClampLeft(this, adjustedLeft);
            adjustedTop = listener.onClampTop(this, adjustedTop);
        }

        setLeft(adjustedLeft);
        setRight(adjustedLeft + width);
        setTop(adjustedTop);
        setBottom(adjustedTop + height);
    }

    private void changeLabelOrientation() {
        final int left = getLeft();
        final int width = getWidth();

        // The shift is computed before changeDirection, so it uses the dot position of the
        // direction being left.
        int adjustedLeft = left + getLeftLength();
        if (listener != null) {
            adjustedLeft = listener.onClampLeft(this, adjustedLeft);
        }

        changeDirection();

        setLeft(adjustedLeft);
        setRight(adjustedLeft + width);
    }

    /**
     * Turns the view's top-left minus the dot offset into fractions. For example, left 400 in
     * RIGHT, with dot x 16 and outerWidth 800, gives 384 / 800 = 0.48.
     */
    private void updatePos() {
        final int left = getLeft();
        final int top = getTop();

        float newX = left;
        float newY = top;
        newX -= vTwinkleCircle.left;
        newY -= vTwinkleCircle.top;

        setLabelPosX(newX / outerWidth);
        setLabelPosY(newY / outerHeight);
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setListener(ILabelListener listener) {
        this.listener = listener;
    }

    public void setGuideLabel(boolean isGuideLabel) {
        this.isGuideLabel = isGuideLabel;
    }

    public boolean hitTest(float posX, float posY) {
        // Only x is tested, against 4 * 16 = 64 px on either side of the dot's local x; y is
        // ignored.
        if (posX >= vTwinkleCircle.left - mTwinkleMaxRadius * 4
            && posX <= vTwinkleCircle.left + mTwinkleMaxRadius * 4) { //圆点放大2倍，若差值在这个范围内，改变标签方向
            return true;
        }

        return false;
    }

    public void updateImageRect(Rect newRect) {
        this.rect = newRect;
    }

    /**
     * If direction is "right", set direction right. Otherwise, set direction as left
     *
     * @param direction "right" or "left"
     */
    public void setLabelDirection(String direction) {
        // A null direction throws NullPointerException here.
        if (direction.equals("right")) {
            mLayoutDirection = RIGHT;
        } else {
            mLayoutDirection = LEFT;
        }

        // requestLayout reruns onMeasure and onLayout, which apply the new direction.
        requestLayout();
    }

    private void changeDirection() {
        if (mLayoutDirection == LEFT) {
            mLayoutDirection = RIGHT;
        } else {
            mLayoutDirection = LEFT;
        }
        // Recomputes coordinates at once; the measured size does not depend on direction, so no
        // remeasure is needed.
        reLayout(mLayoutDirection);
    }

    /**
     * The direction title is left or right.
     *
     * @return the layout direction
     */
    public String getDirection() {
        return mLayoutDirection == RIGHT ? "right" : "left";
    }

    public void setLabelText(String text) {
        // With maxTagLen 5, "abcdefgh" displays as "abcde...". A null text displays as empty while
        // mRealLabelText stays null.
        if (maxTagLen != -1 && text != null && text.length() > maxTagLen) {
            mLabelText = text.substring(0, maxTagLen) + "...";
        } else {
            mLabelText = text != null ? text : "";
        }

        mRealLabelText = text;
        requestLayout();
    }

    public String getRealLabelText() {
        return mRealLabelText;
    }

    public String getLabelText() {
        return mLabelText;
    }

    public void setLabelPosX(float labelPosX) {
        this.mLabelPosX = labelPosX;
    }

    public void setLabelPosY(float labelPosY) {
        this.mLabelPosY = labelPosY;
    }

    public float getLabelPosX() {
        return mLabelPosX;
    }

    public float getLabelPosY() {
        return mLabelPosY;
    }

    public float getAdjustedPosX() {
        // Adds the doubled dot offset plus one twinkle radius to the stored fraction; in RIGHT
        // with outerWidth 800, that adds (32 + 16) / 800 = 0.06.
        return mLabelPosX + (vTwinkleCircle.left * 2 + mTwinkleMaxRadius) / outerWidth;
    }

    public float getAdjustedPosY() {
        return mLabelPosY + (vTwinkleCircle.top * 2 + mTwinkleMaxRadius) / outerHeight;
    }

    public void setScale(float scaleFactor) {
        // Only invalidates, so layout and touch areas stay unchanged.
        mScaleFactor = scaleFactor;
        invalidate();
    }

    public void setOuterWidth(int outerWidth) {
        this.outerWidth = outerWidth;
    }

    public void setOuterHeight(int outerHeight) {
        this.outerHeight = outerHeight;
    }
}
