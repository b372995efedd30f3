/*
 * Bottom bar for picking a drawing color, with cancel, confirm and undo buttons. The
 * ColorSelectorView reports each pick to onColorChecked, which stores it and hands it to the
 * ColorCallback. Undo goes straight to the callback, while cancel and confirm go to a separate
 * OnBottomClickListener. When the fragment is shown again, or resumed while visible, the stored
 * color is replayed to the callback.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.view.ColorSelectorView;

public class BottomColorFragment extends BaseFragment implements View.OnClickListener, ColorSelectorView.OnColorCheckedListener {
    public static final float DEFAULT_ENABLED_ALPHA = 1.0f;
    public static final float DEFAULT_UNABLED_ALPHA = 0.3f;
    private ColorSelectorView mColorSelectorView;
    private OnBottomClickListener mOnBottomClickListener;
    private ColorCallback mCallback;
    /**
     * -1 marks that no color has been picked yet; onHiddenChanged replays nothing while the field
     * holds this value.
     */
    private int mChoosedColor = -1;
    private View mUndoView;

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_bottom_color_fragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            if (mOnBottomClickListener != null) {
                mOnBottomClickListener.onClickCancel();
            }
        } else if (id == R.id.confirm) {
            if (mOnBottomClickListener != null) {
                mOnBottomClickListener.onClickOk();
            }
        }
    }

    @Override
    public void onColorChecked(int selectedColor) {
        // Stored before the callback call, so a later show can resend it even if no callback was
        // set when the pick was made.
        mChoosedColor = selectedColor;
        if (mCallback != null) {
            mCallback.onColorSelected(selectedColor);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // BaseFragment.onResume also routes here with hidden false, so a visible resume resends
        // the color too. For example, a stored red is delivered again through onColorSelected.
        if (!hidden && mChoosedColor != -1) {
            onColorChecked(mChoosedColor);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUndoView = view.findViewById(R.id.undo);
        setUndoAlpha(DEFAULT_UNABLED_ALPHA);
        mUndoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo needs only the callback; without one the tap does nothing.
                if (mCallback != null) {
                    mCallback.onGraffitiUndo();
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        mColorSelectorView = (ColorSelectorView) view.findViewById(R.id.color_selector);
        mColorSelectorView.setOnColorCheckedListener(this);
    }

    public void setColorCallback(ColorCallback callback) { mCallback = callback; }

    public void setOnBottomClickListener(OnBottomClickListener listener) {
        mOnBottomClickListener = listener;
    }

    public void setUndoAlpha(float alpha) {
    }

    public interface OnBottomClickListener {
        void onClickCancel();
        void onClickOk();
    }

    public interface ColorCallback {
        void onColorSelected(int color);
        void onGraffitiUndo();
    }
}
