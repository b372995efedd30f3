/*
 * Shows a crop screen for one bitmap and returns the cropped result to a caller. The host must
 * call setSourceBitmap, and usually setCallback, before the view is created, because onViewCreated
 * loads mSourceBitmap into the PissarroCropView. onViewCreated then applies the global aspect
 * ratio from the Pissarro config, wires the buttons, hides the ratio buttons that TaopaiParams
 * does not allow, and may preselect one of them. onClick runs every later action. Confirm passes
 * the cropped bitmap and crop rect to OnCropCallback and removes the fragment.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.edit.crop.view.PissarroCropView;
import com.taobao.taopai.business.image.external.AspectRatio;
import com.taobao.taopai.business.image.external.Constants;
import com.taobao.taopai.logging.Log;

import java.io.Serializable;

public class ImageCropFragment extends BaseFragment implements View.OnClickListener {
    private OnCropCallback mCallback;
    private View mBottomImage;
    private PissarroCropView mCropView;
    private RadioGroup mRadioGroup;
    private Bitmap mSourceBitmap;
    public static ImageCropFragment newInstance() {
        return new ImageCropFragment();
    }
    @Override
    public int getLayoutResId() {
        return R.layout.taopai_image_clip_fragment;
    }
    /**
     * Does nothing if the fragment is detached. commitAllowingStateLoss lets removal go ahead even
     * after the activity has saved its state, where a plain commit would throw.
     */
    private void removeThis() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                transaction.commitAllowingStateLoss();
            }
        }
    }
    private void reset() {
        mCropView.reset();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tap rotates the image by -90 degrees, so four taps bring it back to the start
        // angle.
        if (id == R.id.rorate) {
            mCropView.rotateByAngle(-90);
        } else if (id == R.id.cancel) {
            removeThis();
        } else if (id == R.id.confirm) {
            // Both values are read before removal, while the crop view is still attached.
            Bitmap bitmap = mCropView.getCroppedBitmap();
            RectF rectF = mCropView.getCropRect();
            // A null bitmap only logs: the fragment stays open, and neither the callback nor
            // tracking runs.
            if (bitmap == null) {
                Log.e(ImageCropFragment.class.getName(), "null bitmap");
            } else {
                // Removal is only scheduled here, so the callback still runs in this same click.
                removeThis();
                if (mCallback != null) {
                    mCallback.onCropComplete(bitmap, rectF);
                }
                // Tracked only on a successful confirm. Cancel does not track.
                Constants.Statictis.trackCrop(true);
            }
        } else if (id == R.id.reset) {
            reset();
        } else if (id == R.id.radioButton_size_9) {
            mRadioGroup.check(R.id.radioButton_size_9);
            mCropView.getOverlayView().setFreestyleCropMode(0);
            mCropView.getCropImageView().setTargetAspectRatio(9f / 16f);
            mCropView.getCropImageView().setImageToWrapCropBounds(false);
        } else if (id == R.id.radioButton_size_1) {
            mRadioGroup.check(R.id.radioButton_size_1);
            mCropView.getOverlayView().setFreestyleCropMode(0);
            mCropView.getCropImageView().setTargetAspectRatio(1.0f);
            mCropView.getCropImageView().setImageToWrapCropBounds(false);
        } else if (id == R.id.radioButton_size_16) {
            mRadioGroup.check(R.id.radioButton_size_16);
            mCropView.getOverlayView().setFreestyleCropMode(0);
            mCropView.getCropImageView().setTargetAspectRatio(16f / 9f);
            mCropView.getCropImageView().setImageToWrapCropBounds(false);
        } else if (id == R.id.radioButton_size_34) {
            mRadioGroup.check(R.id.radioButton_size_34);
            mCropView.getOverlayView().setFreestyleCropMode(0);
            mCropView.getCropImageView().setTargetAspectRatio(3f / 4f);
            mCropView.getCropImageView().setImageToWrapCropBounds(false);
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCropView = view.findViewById(R.id.crop_image);
        // -2 matches none of the codes 1, 2, 4 or 8 tested below, so no button is preselected
        // unless the argument overrides it.
        int defaultRatio = -2;
        // The arguments and this entry must be present, because params is dereferenced without a
        // null check further down.
        final TaopaiParams params = (TaopaiParams) getArguments().getSerializable("pissaro_taopai_param");
        Serializable serializable = getArguments().getSerializable("pissaro_selected_ratio");
        if (serializable != null) {
            // The stored value must be an Integer; any other type makes the cast throw.
            defaultRatio = (int) serializable;
        }
        AspectRatio ratio = Pissarro.getInstance().getConfig().getAspectRatio();
        // Applied only when both sides are positive. Multiplying by 1.0f avoids integer division:
        // 4:3 gives 1.333, not 1.
        if (ratio != null && ratio.getAspectRatioX() > 0 && ratio.getAspectRatioY() > 0) {
            mCropView.getOverlayView().setFreestyleCropMode(0);
            mCropView.getCropImageView().setTargetAspectRatio(ratio.getAspectRatioX() * 1.0f / ratio.getAspectRatioY());
            mCropView.getCropImageView().setImageToWrapCropBounds(false);
        }
        // mSourceBitmap is null here unless setSourceBitmap was called before the view was
        // created.
        mCropView.getCropImageView().setImageBitmap(mSourceBitmap);
        view.findViewById(R.id.rorate).setOnClickListener(this);
        view.findViewById(R.id.reset).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        mRadioGroup = view.findViewById(R.id.radioGroup_size);
        // Saving is turned off so that state restored later cannot override the selection chosen
        // in this method.
        mRadioGroup.setSaveEnabled(false);
        mBottomImage = view.findViewById(R.id.bottom_image);
        // The empty listener makes the bottom image clickable, so it consumes taps instead of
        // letting them fall through to views beneath it.
        mBottomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if(!params.enableCutRatio){
            mRadioGroup.setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.radioButton_size_9).setOnClickListener(this);
            view.findViewById(R.id.radioButton_size_1).setOnClickListener(this);
            view.findViewById(R.id.radioButton_size_16).setOnClickListener(this);
            view.findViewById(R.id.radioButton_size_34).setOnClickListener(this);

            view.findViewById(R.id.radioButton_size_9).setSaveEnabled(false);
            view.findViewById(R.id.radioButton_size_1).setSaveEnabled(false);
            view.findViewById(R.id.radioButton_size_16).setSaveEnabled(false);
            view.findViewById(R.id.radioButton_size_34).setSaveEnabled(false);
            // The codes map to buttons as follows: 1 to 9:16, 2 to 1:1, 4 to 16:9 and 8 to 3:4.
            // The same codes are used for defaultRatio below.
            if(!params.hasAspectRatio(2)){
                view.findViewById(R.id.radioButton_size_1).setVisibility(View.GONE);
            }
            if(!params.hasAspectRatio(1)){
                view.findViewById(R.id.radioButton_size_9).setVisibility(View.GONE);
            }
            if(!params.hasAspectRatio(4)){
                view.findViewById(R.id.radioButton_size_16).setVisibility(View.GONE);
            }
            if(!params.hasAspectRatio(8)){
                view.findViewById(R.id.radioButton_size_34).setVisibility(View.GONE);
            }
            // A preselection happens only if its button is still visible. clearCheck then check
            // resets the group, and performClick runs onClick to apply that ratio. If the button
            // is hidden, nothing is preselected and any ratio set from the config stays in force.
            if(defaultRatio == 8){
                if(view.findViewById(R.id.radioButton_size_34).getVisibility() != View.GONE){
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.radioButton_size_34);
                    view.findViewById(R.id.radioButton_size_34).performClick();
                    return;
                }
            }else if(defaultRatio == 1){
                if(view.findViewById(R.id.radioButton_size_9).getVisibility() != View.GONE){
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.radioButton_size_9);
                    view.findViewById(R.id.radioButton_size_9).performClick();
                    return;
                }
            }else if(defaultRatio == 2){
                if(view.findViewById(R.id.radioButton_size_1).getVisibility() != View.GONE){
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.radioButton_size_1);
                    view.findViewById(R.id.radioButton_size_1).performClick();
                    return;
                }
            }else if(defaultRatio == 4){
                if(view.findViewById(R.id.radioButton_size_16).getVisibility() != View.GONE){
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.radioButton_size_16);
                    view.findViewById(R.id.radioButton_size_16).performClick();
                    return;
                }
            }
        }
    }
    /**
     * Used at confirm time. If it is null, the crop still closes the fragment but its result is
     * dropped.
     */
    public void setCallback(OnCropCallback callback) {
        mCallback = callback;
    }
    public void setSourceBitmap(Bitmap sourceBitmap) {
        mSourceBitmap = sourceBitmap;
    }
    /**
     * This and the two getters after it read mCropView, which is null until onViewCreated has run.
     */
    public PissarroCropView getCropView() {
        return mCropView;
    }
    public Matrix getCurrentImageMatrix() {
        return mCropView.getCropImageView().getCurrentImageMatrix();
    }
    public float getAngle() {
        return mCropView.getCropImageView().getCurrentAngle();
    }
    public interface OnCropCallback {
        void onCropComplete(Bitmap bitmap, RectF rectF);
    }
}
