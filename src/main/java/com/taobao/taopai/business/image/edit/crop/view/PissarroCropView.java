/*
 * Hosts a gesture-driven crop image view and an overlay from one layout and keeps them in step:
 * aspect ratios reported by the image view are pushed to the overlay, and crop rectangles the user
 * drags on the overlay are pushed back to the image view. Rotation is animated with a
 * ValueAnimator whose update and end listeners share mPreviousAngle, so each frame applies only
 * the angle added since the last frame. When a rotation finishes, the image is scaled by the
 * overlay's ratio and that ratio is inverted. reset puts back the last reported ratio and undoes
 * rotation.
 */
package com.taobao.taopai.business.image.edit.crop.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.crop.callback.CropBoundsChangeListener;
import com.taobao.taopai.business.image.edit.crop.callback.OverlayViewChangeListener;

public class PissarroCropView extends FrameLayout {
    /**
     * Not final, which is why getCropRect checks it for null before use.
     */
    GestureCropImageView mGestureCropImageView;
    final OverlayView mViewOverlay;
    private ValueAnimator mValueAnimator;
    /**
     * Last animated value already applied. Each frame rotates by the difference, so values 0, 30,
     * 90 post rotations of 30 and then 60. It is set back to 0 on end or cancel so the next
     * animation starts from zero.
     */
    float mPreviousAngle;
    /**
     * Last ratio reported through the crop bounds listener. reset reapplies it to the overlay
     * after a rotation has inverted the overlay's ratio.
     */
    private float mTargetAspectRatio;

    public PissarroCropView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PissarroCropView(final Context context, final AttributeSet set, final
    int i) {
        super(context, set, i);
        // Attaches the inflated children to this view. It must run before the findViewById lookups
        // below, which would otherwise find nothing.
        LayoutInflater.from(context).inflate(R.layout.taopai_crop_view, this, true);
        this.mGestureCropImageView = (GestureCropImageView) this.findViewById(R.id.image_view_crop);
        this.mGestureCropImageView.setRotateEnabled(false);
        this.mViewOverlay = (OverlayView) this.findViewById(R.id.view_overlay);
        this.mViewOverlay.setFreestyleCropMode(OverlayView.FREESTYLE_CROP_MODE_ENABLE);
        this.mGestureCropImageView.setImageToWrapCropBounds();
        // The same attribute set is handed to both children, and it is recycled only after both
        // have read it.
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, R.styleable.PissarroCropView);
        this.mViewOverlay.processStyledAttributes(obtainStyledAttributes);
        this.mGestureCropImageView.processStyledAttributes(obtainStyledAttributes);
        obtainStyledAttributes.recycle();
        // Gives the overlay a reference to the image view it frames.
        this.mViewOverlay.setImageView(this.mGestureCropImageView);
        this.setListenersToViews();
    }

    private void setListenersToViews() {
        // Image-to-overlay direction: it records the ratio for reset and applies it to the
        // overlay.
        this.mGestureCropImageView.setCropBoundsChangeListener(new CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(final float targetAspectRatio) {
                PissarroCropView.this.mTargetAspectRatio = targetAspectRatio;
                PissarroCropView.this.mViewOverlay.setTargetAspectRatio(targetAspectRatio);
            }
        });
        // Overlay-to-image direction: each rectangle the user edits becomes the image view's crop
        // rect.
        this.mViewOverlay.setOverlayViewChangeListener(new OverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(final RectF rectF) {
                PissarroCropView.this.mGestureCropImageView.setCropRect(rectF);
            }
        });
    }

    @NonNull
    public GestureCropImageView getCropImageView() {
        return this.mGestureCropImageView;
    }

    @NonNull
    public RectF getCropRect() {
        // Falls back to an empty rect rather than null, which keeps the @NonNull contract.
        if (this.mGestureCropImageView != null) {
            return this.mGestureCropImageView.getCropRect();
        }
        return new RectF();
    }

    public Bitmap getCroppedBitmap() {
        return this.mGestureCropImageView.getCroppedBitmap();
    }

    @NonNull
    public OverlayView getOverlayView() {
        return this.mViewOverlay;
    }

    /**
     * The overlay ratio is restored first, then rotation is undone, and the image view is told its
     * layout is fresh so it can refit.
     */
    public void reset() {
        this.mViewOverlay.setTargetAspectRatio(this.mTargetAspectRatio);
        this.resetRotation();
        this.mGestureCropImageView.onImageLaidOut();
    }

    public void resetRotation() {
        // Rotating by the negative of the current angle brings it back to zero. At 90 degrees this
        // posts -90.
        this.mGestureCropImageView.postRotate(-this.mGestureCropImageView.getCurrentAngle());
        this.mGestureCropImageView.setImageToWrapCropBounds();
    }

    public void rotateByAngle(final float n) {
        // A call made while a rotation is still running is dropped, not queued. This keeps
        // mPreviousAngle owned by a single animation.
        if (this.mValueAnimator == null || !this.mValueAnimator.isRunning()) {
            (this.mValueAnimator = ValueAnimator.ofFloat(0.0f, n).setDuration(250L)).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Runs for 250 ms, animating from 0 to the requested angle n.
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    final float floatValue = (float) valueAnimator.getAnimatedValue();
                    PissarroCropView.this.mGestureCropImageView.postRotate(floatValue - PissarroCropView.this.mPreviousAngle);
                    PissarroCropView.this.mPreviousAngle = floatValue;
                }
            });
            this.mValueAnimator.addListener(new AnimatorAdapter() {
                                                @Override
                                                public void onAnimationCancel(final Animator animator) {
                                                    super.onAnimationCancel(animator);
                                                    // Cancel only clears the angle tracker and shows the
                                                    // overlay again. Whatever partial rotation was
                                                    // applied stays in place, and neither the scale nor
                                                    // the ratio is changed.
                                                    PissarroCropView.this.mPreviousAngle = 0.0f;
                                                    PissarroCropView.this.mViewOverlay.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onAnimationEnd(final Animator animator) {
                                                    super.onAnimationEnd(animator);
                                                    PissarroCropView.this.mPreviousAngle = 0.0f;
                                                    // With a ratio of 1.333, the image is scaled by
                                                    // 1.333 and the overlay ratio becomes 0.75, so the
                                                    // crop frame swaps its proportions to follow the
                                                    // turned image.
                                                    final float targetAspectRatio = PissarroCropView.this.mViewOverlay.getTargetAspectRatio();
                                                    PissarroCropView.this.mGestureCropImageView.postScale(targetAspectRatio);
                                                    PissarroCropView.this.mViewOverlay.setTargetAspectRatio(1.0f / targetAspectRatio);
                                                    PissarroCropView.this.mViewOverlay.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onAnimationStart(final Animator animator) {
                                                    super.onAnimationStart(animator);
                                                    // The overlay is hidden (INVISIBLE, keeping its
                                                    // place, so a panel sized by its content keeps its
                                                    // size and the turned image is not laid out anew)
                                                    // while the rotation runs, and is shown again
                                                    // (VISIBLE) on end or cancel.
                                                    PissarroCropView.this.mViewOverlay.setVisibility(View.INVISIBLE);
                                                }
                                            }
            );
            this.mValueAnimator.start();
        }
    }

    /**
     * Returning false lets children show their pressed state at once, without the delay ViewGroup
     * applies inside scrolling containers.
     */
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * A listener whose methods all do nothing, so the anonymous subclass above overrides only the
     * callbacks it needs.
     */
    public class AnimatorAdapter implements AnimatorListener {
        @Override
        public void onAnimationCancel(final Animator animator) {
        }

        @Override
        public void onAnimationEnd(final Animator animator) {
        }

        @Override
        public void onAnimationRepeat(final Animator animator) {
        }

        @Override
        public void onAnimationStart(final Animator animator) {
        }
    }
}
