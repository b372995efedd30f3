/*
 * A round selection marker for album items: unchecked, it draws a translucent filled circle with a
 * border ring and a tick; checked, it draws a background drawable with either a tick or a number.
 * The constructor turns styled attributes into the paints and drawables that onDraw reuses.
 * onMeasure always makes the view square, and the tick bounds depend on that. setChecked,
 * setNumber and setType only change state and invalidate, and the bubble animation is a separate
 * scale effect that the animated setters and toggle trigger.
 */
package com.taobao.taopai.business.image.album.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.taobao.taopai.business.R;

public class CheckableView extends View implements Checkable {

  /**
   * Values for mType, set from the piso_type attribute or setType; when checked, TYPE_NORMAL draws
   * the tick and TYPE_NUMBER draws mNumber.
   */
  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_NUMBER = 1;

  private boolean mEnabled = true;
  private boolean mChecked;
  private int mType;
  /**
   * Tick bounds are computed lazily from the width at first draw and cached, so a later size
   * change keeps the old bounds.
   */
  private Rect mCheckRect;
  private Paint mStrokePaint;
  private Paint mDefaultBgPaint;
  private Paint mCheckBgPaint;
  private TextPaint mTextPaint;
  private Drawable mCheckDrawable;
  private Drawable mCheckedBgDrawable;
  private int mRadius;
  private int mTextSize;
  private int mTextColor;
  private int mBorderColor = 0xffffffff;
  private int mCheckBackgroundColor = Color.parseColor("#ff5000");
  private int mUnCheckbgColor = Color.parseColor("#66000000");
  private float mBorderWidth;
  private float mDensity;
  /**
   * -1 means no number; a checked TYPE_NUMBER view with -1 shows only the background drawable.
   */
  private int mNumber = -1;

  public CheckableView(Context context) {
    this(context, null);
  }

  public CheckableView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public CheckableView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Density scales the dp defaults to pixels; with density 3 the 1.5 dp stroke default becomes
    // (int) 4.5 = 4 px.
    mDensity = context.getResources().getDisplayMetrics().density;

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableView);

    mBorderColor = a.getColor(R.styleable.CheckableView_piso_borderColor, 0xffffffff);
    mBorderWidth = a.getDimensionPixelOffset(R.styleable.CheckableView_piso_borderWidth, (int) (DEFAULT_STROKE_WIDTH * mDensity));
    mRadius = a.getDimensionPixelOffset(R.styleable.CheckableView_piso_radius, (int) (DEFAULT_RADIUS * mDensity));
    mType = a.getInt(R.styleable.CheckableView_piso_type, TYPE_NORMAL);
    mTextSize = a.getDimensionPixelSize(R.styleable.CheckableView_textSize, (int) (DEFAULT_TEXT_SIZE * mDensity));
    mTextColor = a.getColor(R.styleable.CheckableView_textColor, 0xFFFFFFFF);
    mCheckBackgroundColor = a.getColor(R.styleable.CheckableView_checkedbgColor, mCheckBackgroundColor);
    mUnCheckbgColor = a.getColor(R.styleable.CheckableView_unCheckbgColor, mUnCheckbgColor);
    a.recycle();

    mStrokePaint = new Paint();
    mStrokePaint.setAntiAlias(true);
    mStrokePaint.setDither(true);
    mStrokePaint.setStyle(Paint.Style.STROKE);
    mStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    mStrokePaint.setStrokeWidth(mBorderWidth);
    mStrokePaint.setColor(mBorderColor);

    mDefaultBgPaint = new Paint();
    mDefaultBgPaint.setAntiAlias(true);
    mDefaultBgPaint.setDither(true);
    mDefaultBgPaint.setStyle(Paint.Style.FILL);
    mDefaultBgPaint.setColor(mUnCheckbgColor);

    mCheckBgPaint = new Paint();
    mCheckBgPaint.setAntiAlias(true);
    mCheckBgPaint.setStyle(Paint.Style.FILL);
    mCheckBgPaint.setColor(mCheckBackgroundColor);
    mCheckBgPaint.setDither(true);


    mTextPaint = new TextPaint();
    mTextPaint.setAntiAlias(true);
    mTextPaint.setColor(mTextColor);
    mTextPaint.setTextSize(mTextSize);

    // The tick is tinted with the border color so it matches the ring drawn in the unchecked
    // state.
    Drawable check = ResourcesCompat.getDrawable(context.getResources(), R.drawable.taopai_check, context.getTheme());
    DrawableCompat.setTintList(check, ColorStateList.valueOf(mBorderColor));
    mCheckDrawable = check;

    mCheckedBgDrawable = getResources().getDrawable(R.drawable.taopai_checked_bg, getContext().getTheme());
  }

  /**
   * UNSPECIFIED and AT_MOST both return the requested size even when it exceeds the spec size, so
   * AT_MOST 60 with size 90 yields 90; only EXACTLY uses the spec size.
   */
  public static int getDefaultSize(int size, int measureSpec) {
    int result = size;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    switch (specMode) {
      case MeasureSpec.UNSPECIFIED:
        result = size;
        break;
      case MeasureSpec.AT_MOST:
        result = size;
        break;
      case MeasureSpec.EXACTLY:
        result = specSize;
        break;
    }

    return result;
  }

  private Rect getTickRect() {
    if (null == mCheckRect) {
      int width = getWidth();
      // The offset centers a CONTENT_SIZE dp square; with width 90 and density 3 it is 45 - 24 =
      // 21, giving the rect 21..69. Width is used for both axes, which relies on the square size
      // from onMeasure.
      int off = (int) (width / 2 - CONTENT_SIZE * mDensity / 2);
      mCheckRect = new Rect(off, off, width - off, width - off);
    }
    return mCheckRect;
  }

  public int getType() {
    return mType;
  }

  @Override
  public boolean isChecked() {
    return mChecked;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int cx = getWidth() / 2;
    int cy = getHeight() / 2;
    if (mChecked) {
      // The checked background fills a 2 * mRadius square around the center.
      mCheckedBgDrawable.setBounds(new Rect(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius));
      mCheckedBgDrawable.draw(canvas);
      if (mType == TYPE_NORMAL) {
        mCheckDrawable.setBounds(getTickRect());
        mCheckDrawable.draw(canvas);
      } else if (mType == TYPE_NUMBER && mNumber != -1) {
        String number = String.valueOf(mNumber);
        float textWidth = mTextPaint.measureText(number);
        int textLeft = (int) (canvas.getWidth() - textWidth) / 2;
        // ascent is negative, so subtracting descent and ascent before halving puts the text
        // baseline where the glyphs sit centered vertically.
        int textTop = (int) (canvas.getHeight() - mTextPaint.descent() - mTextPaint.ascent()) / 2;
        canvas.drawText(number, textLeft, textTop, mTextPaint);
        canvas.save();
      }
    } else {
      // Fill first, then the stroke at the same radius, so the border ring lies on top of the
      // translucent fill.
      canvas.drawCircle(cx, cy, mRadius, mDefaultBgPaint);
      canvas.drawCircle(cx, cy, mRadius, mStrokePaint);

      mCheckDrawable.setBounds(getTickRect());
      mCheckDrawable.draw(canvas);
    }
    // A disabled view is drawn at half opacity, applied through the view alpha during each draw.
    float alpha = mEnabled ? 1.0f : 0.5f;
    setAlpha(alpha);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The larger of the two resolved sizes is used for both sides; EXACTLY 100 width with
    // UNSPECIFIED height at density 3 gives max(100, 90) = 100 x 100.
    int defaultSize = (int) (DEFAULT_VIEW_SIZE * mDensity);
    int desWidth = getDefaultSize(defaultSize, widthMeasureSpec);
    int desHeight = getDefaultSize(defaultSize, heightMeasureSpec);
    int measureSize = Math.max(desWidth, desHeight);
    setMeasuredDimension(measureSize, measureSize);
  }

  @Override
  public void setChecked(boolean checked) {
    if (mChecked != checked) {
      mChecked = checked;
      invalidate();
    }
    // The number is cleared on every uncheck, even when the checked state did not change.
    if (!checked) {
      mNumber = -1;
    }
  }

  /**
   * 选中的带动画的
   *
   * @param checked
   */
  public void setCheckedWithAnimation(boolean checked) {
    // changed is taken before setChecked mutates mChecked, so the animation runs only on a
    // transition to checked.
    boolean changed = mChecked != checked;
    setChecked(checked);
    if (changed && checked) {
      triggerBubbleAnimation();
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (mEnabled != enabled) {
      mEnabled = enabled;
      invalidate();
    }
  }

  public void setNumber(int number) {
    if (mNumber != number) {
      // Setting a number marks the view checked directly without going through setChecked.
      mChecked = true;
      mNumber = number;
      invalidate();
    }
  }

  public void setNumberWithAnimation(int number) {
    setNumber(number);
    // The animation runs even when the number is unchanged and setNumber did nothing.
    triggerBubbleAnimation();
  }

  public void setType(int type) {
    mType = type;
    invalidate();
  }

  @Override
  public void toggle() {
    setChecked(!mChecked);
    if (mChecked) {
      triggerBubbleAnimation();
    }
  }

  /**
   * 动画
   */
  public void triggerBubbleAnimation() {
    // Scale keyframes grow from half size, overshoot to 1.3 and settle back to 1.0 over 250 ms; X
    // and Y play together so the circle stays round.
    float[] transformArr = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(this, "scaleX", transformArr),
      ObjectAnimator.ofFloat(this, "scaleY", transformArr));
    animatorSet.setDuration(250);
    animatorSet.start();
  }

  /**
   * Sizes below are in dp and are multiplied by mDensity where used.
   */
  private static final float DEFAULT_STROKE_WIDTH = 1.5f;
  private static final int DEFAULT_VIEW_SIZE = 30;
  private static final int CONTENT_SIZE = 16;

  public static final int DEFAULT_RADIUS = 10;

  /**
   * 数字默认大小
   */
  public static final int DEFAULT_TEXT_SIZE = 14;
}
