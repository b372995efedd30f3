/*
 * Hosts draggable tag labels (OnionLabel) and sticker views over an edited image, placing each
 * label at a fraction of the image rectangle's width and height. A TagManager drives the label
 * children through TagChangedListener, which adds, removes or renames them by index. LabelListener
 * handles dragging: it clamps positions, checks whether the dragged view has entered the delete
 * button's hit area, and on release either deletes the view or writes its new position back to the
 * TagManager. Clicks go out through LabelGroupCallback, and updateImageRect must run before tags
 * with real coordinates are added, because onTagAdd divides by the image rectangle.
 */
package com.taobao.taopai.business.image.edit.tag;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taobao.taopai.business.image.edit.view.SinglePointTouchView;

public class LabelGroup extends RelativeLayout {
    private final String TAG = "LabelGroup";
    /**
     * Sentinel stored in mActivePointerId by init; no other code in this class reads or changes
     * that field.
     */
    private static final int NOT_SET = -1;

    private Context mContext;

    private int mActivePointerId;

    public static String EXTRA_IMAGE_NAME = "com.test.jade.mytestapp.imagename";
    private String imageName;
    private TagManager tagManager;
    LabelGroupCallback mLabelGroupCallback;

    private View mDeleteButton;
    /**
     * Hit rectangle of the delete button in this group's coordinates, refreshed on every layout
     * and tested against the dragged view's projected top-left corner.
     */
    private Rect mDeleteArea;

    /**
     * True while a dragged view sits inside the delete area, so each scale animation runs once per
     * entry or exit; on release it chooses between deleting and saving the position.
     */
    private boolean mDeleting;

    /**
     * Stays null until updateImageRect; width and height keep their 800x1066 defaults until then
     * and serve both as label layout bounds and as the size given to each new OnionLabel.
     */
    private Rect imageRect = null;
    private int width = 800;
    private int height = 1066;
    private int marginTop = 0;

    public interface LabelGroupCallback {
        /**
         * Outer clicks pass index 0, empty text and the click point; label clicks pass the label's
         * index and text with -1 for both coordinates.
         */
        void performAddTag(int index, String text, int x, int y, boolean dogood);
    }

    public class TagChangedListener implements TagManager.ITagChangedListener {
        @Override
        public void onTagAdd(Tag tag) {
            OnionLabel onionLabel = new OnionLabel(mContext.getApplicationContext(), 12, width, height);
            // Tag type 1 marks a guide label.
            onionLabel.setGuideLabel(tag.getType() == 1);
            onionLabel.updateImageRect(imageRect);
            onionLabel.setListener(new LabelListener());
            onionLabel.setLabelText(tag.getTagName());
            onionLabel.setLabelDirection(tag.getDirection());
            onionLabel.setIndex(tag.getIndex());
            // -1 on both real coordinates means the tag already holds fractional positions;
            // otherwise the real coordinates are divided by the image rectangle's size, and the
            // quotient is saved back into the tag and the label, which needs imageRect to be
            // non-null.
            if (tag.getRealX() != -1 && tag.getRealY() != -1) {
                float newPosX = tag.getRealX() / (LabelGroup.this.imageRect.right - LabelGroup.this.imageRect.left);
                float newPosY = tag.getRealY() / (LabelGroup.this.imageRect.bottom - LabelGroup.this.imageRect.top);
                tag.setPosX(newPosX);
                tag.setPosY(newPosY);
                onionLabel.setLabelPosX(newPosX);
                onionLabel.setLabelPosY(newPosY);
            } else {
                onionLabel.setLabelPosX(tag.getPosX());
                onionLabel.setLabelPosY(tag.getPosY());
            }

            addView(onionLabel);
        }

        @Override
        public void onTagDelete(int index) {
            // Only the first label with a matching index is removed, and its listener is cleared
            // first so the detached view no longer calls back into this group.
            int childCount = LabelGroup.this.getChildCount();
            int i = 0;
            for (; i < childCount; ++i) {
                View child = LabelGroup.this.getChildAt(i);
                if (child instanceof OnionLabel) {
                    int tempIndex = ((OnionLabel) child).getIndex();
                    if (tempIndex == index) {
                        if (child instanceof OnionLabel) {
                            ((OnionLabel) child).setListener(null);
                        }
                        removeView(child);
                        break;
                    }
                }
            }
        }

        @Override
        public void onTagUpdate(Tag tag) {
            int childCount = LabelGroup.this.getChildCount();
            int i = 0;
            for (; i < childCount; ++i) {
                View child = LabelGroup.this.getChildAt(i);
                if (child instanceof OnionLabel) {
                    int tempIndex = ((OnionLabel) child).getIndex();
                    ((OnionLabel) child).setGuideLabel(false);
                    if (tempIndex == tag.getIndex()) {
                        ((OnionLabel) child).setLabelText(tag.getTagName());
                        break;
                    }
                }
            }
        }
    }

    public LabelGroup(Context context) {
        super(context);
        init(context);
    }

    public LabelGroup(Context context, AttributeSet as) {
        super(context, as);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mActivePointerId = NOT_SET;
        mDeleteArea = new Rect();
        mDeleting = false;
        imageName = "";
    }

    /**
     * Animates the scale from x to y over 400 ms; only OnionLabel and SinglePointTouchView receive
     * the value, and any other view is animated with no effect.
     */
    private void scaleView(final View v, float x, float y) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(x, y);
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                if (v instanceof OnionLabel) {
                    ((OnionLabel) v).setScale(scale);
                }
                if (v instanceof SinglePointTouchView) {
                    ((SinglePointTouchView) v).setScale(scale);
                }
            }
        });

        valueAnimator.start();
    }

    public void addStickerView(SinglePointTouchView v) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stickers share the label drag handling, so they are clamped and can be dropped on the
        // delete button like labels.
        v.setILabelListener(new LabelListener());
        this.addView(v, params);
    }

    public void clearLabel() {
        int childCount = this.getChildCount();
        // Walks backwards because removeView shifts later children down; labels are removed only
        // when a tagManager is set, and each is unregistered under imageName before its view goes.
        for (int i = childCount - 1; i >= 0; --i) {
            View child = getChildAt(i);
            if (child instanceof OnionLabel && tagManager != null) {
                tagManager.removeTag(imageName, ((OnionLabel) child).getIndex());
                this.removeView(child);
            }
        }
    }

    /**
     * Lets outside views get the same clamping, click and delete behaviour as labels added here.
     */
    public LabelListener newLabelListener() {
        return new LabelListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // First pass detaches every label's listener; the second pass removes the labels only when
        // a tagManager exists, so without one the listeners are cleared but the views stay.
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child instanceof OnionLabel) {
                ((OnionLabel) child).setListener(null);
            }
        }

        childCount = this.getChildCount();
        for (int i = childCount - 1; i >= 0; --i) {
            View child = getChildAt(i);
            if (child instanceof OnionLabel) {
                if (tagManager != null) {
                    this.removeView(child);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            OnionLabel label = null;
            if (child instanceof OnionLabel) {
                label = ((OnionLabel) child);
            }

            if (label != null) {
                final float posX = label.getLabelPosX();
                final float posY = label.getLabelPosY();
                // Fractions scale by the image size, e.g. posX 0.25 with width 800 gives x 200, to
                // which the label's own left offset is added.
                int x = (int) (width * posX);
                int y = (int) (height * posY);

                int id = x + label.getLeftX();
                int it = y + label.getLeftY();
                label.layout(id,
                        it,
                        id + label.getMeasuredWidth(),
                        it + label.getMeasuredHeight());
                label.setOuterWidth(width);
                label.setOuterHeight(height);
            }
        }
        // Keeps the delete area in step with the button's latest layout; without a button the area
        // stays empty and nothing is ever deleted.
        if (mDeleteButton != null) {
            mDeleteButton.getHitRect(mDeleteArea);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Tapping outside any label asks the callback to add a new tag at the tap point.
     */
    public void performOuterClick(int x, int y) {
        if (mLabelGroupCallback != null) {
            mLabelGroupCallback.performAddTag(0, "", x, y, false);
        }
    }

    /**
     * Same as performOuterClick but sets the dogood flag.
     */
    public void performOuterGoodClick(int x, int y) {
        if (mLabelGroupCallback != null) {
            mLabelGroupCallback.performAddTag(0, "", x, y, true);
        }
    }

    private class LabelListener implements ILabelListener {
        // clamp label position after move
        @Override
        public int onClampLeft(View v, int i) {
            // Keeps the view inside the group, e.g. padding 16 turns 5 into 16, and with group
            // width 1080 and view width 200 turns 950 into 880.
            if (LabelGroup.this.getPaddingLeft() > i) {
                return LabelGroup.this.getPaddingLeft();
            } else if (LabelGroup.this.getWidth() - v.getWidth() < i) {
                return LabelGroup.this.getWidth() - v.getWidth();
            }

            return i;
        }

        @Override
        public int onClampTop(View v, int i) {
            if (LabelGroup.this.getPaddingTop() > i) {
                return LabelGroup.this.getPaddingTop();
            } else if (LabelGroup.this.getHeight() - v.getHeight() < i) {
                return LabelGroup.this.getHeight() - v.getHeight();
            }

            return i;
        }

        @Override
        public void onLabelClicked(int index, String text) {
            if (mLabelGroupCallback != null) {
                mLabelGroupCallback.performAddTag(index, text, -1, -1, false);
            }
        }

        @Override
        public void onLabelMove(View changedView, int dx, int dy) {
            // The delete test uses the view's current position plus this move's delta, so it
            // checks where the top-left corner is heading; the delete button shows for the whole
            // drag.
            int left = (int)changedView.getX();
            int top = (int)changedView.getY();
            if (mDeleteButton != null) {
                mDeleteButton.setVisibility(View.VISIBLE);
            }
            left += dx;
            top += dy;
            // Shrinks to 0 on entering and grows back to 1 on leaving; mDeleting keeps the
            // animation from restarting on every move event.
            if (mDeleteArea.contains(left, top)) {
                if (!mDeleting) {
                    Log.d(TAG, "move in delete area");
                    scaleView(changedView, 1.0f, 0.0f);
                    mDeleting = true;
                }
            } else {
                if (mDeleting) {
                    Log.d(TAG, "move out delete area");
                    scaleView(changedView, 0.0f, 1.0f);
                    mDeleting = false;
                }
            }
        }

        @Override
        public void onLabelMoveRelease(View changedView) {
            // The delete button is hidden again when any drag ends.
            if (mDeleteButton != null) {
                mDeleteButton.setVisibility(View.INVISIBLE);
            }
            if (mDeleting) {
                // A label is only unregistered from the tagManager here; this method does not
                // remove its view.
                if (changedView instanceof OnionLabel) {
                    if (tagManager != null) {
                        tagManager.removeTag(imageName, ((OnionLabel) changedView).getIndex());
                    }
                }
                // A sticker clears its listener, notifies its delete listener if one is set, and
                // is removed from the group directly.
                if (changedView instanceof SinglePointTouchView) {
                    SinglePointTouchView touchView = (SinglePointTouchView) changedView;
                    touchView.setILabelListener(null);
                    if (touchView.getOnDeleteListener() != null) {
                        touchView.getOnDeleteListener().onDelete(touchView);
                    }
                    removeView(changedView);
                }
                // Reset so the next drag starts outside the delete state.
                mDeleting = false;
            } else {
                if (changedView instanceof OnionLabel) {
                    OnionLabel temp = (OnionLabel)changedView;
                    // Builds a fresh Tag from the label's current state, using its adjusted
                    // positions rather than getLabelPosX and getLabelPosY, and passes null as the
                    // image name.
                    Tag tag = new Tag();
                    tag.setIndex(temp.getIndex());
                    tag.setTagName(temp.getRealLabelText());
                    tag.setDirection(temp.getDirection());
                    tag.setPosX(temp.getAdjustedPosX());
                    tag.setPosY(temp.getAdjustedPosY());
                    Log.d("tagdebug", "x:" + temp.getLabelPosX());
                    Log.d("tagdebug", "y:" + temp.getLabelPosY());
                    tagManager.updateTag(null, tag);
                }
            }
        }
    }

    public void setDeleteButton(View button) {
        // The button starts invisible and is shown only while a view is being dragged.
        mDeleteButton = button;
        if (mDeleteButton != null) {
            mDeleteButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setLabelGroupCallback(LabelGroupCallback callback) {
        mLabelGroupCallback = callback;
    }

    public void setTagManager(TagManager manager) {
        tagManager = manager;
    }

    public void updateImageRect(Rect r) {
        // r must be non-null; width and height become its size and feed both label layout and the
        // fractional conversion in onTagAdd.
        imageRect = r;
        width = imageRect.right - imageRect.left;
        height = imageRect.bottom - imageRect.top;
        marginTop = imageRect.top;
    }

}
