/*
 * Shows the mosaic editing panel: an undo button, a size selector with three brush sizes, and
 * cancel and confirm buttons. Each action is forwarded to a listener that the host sets. Both
 * listeners are read when a click happens, not stored in the views, so they can be set before or
 * after the view is created.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.view.MosaicSizeView;

/**
 * 马赛克编辑界面
 */

public class BottomMosaicFragment extends BaseFragment implements View.OnClickListener {

    public interface MosaicCallback {

        void onMosaicUndo();

        /**
         * 画笔大小改变
         */
        void onPaintSizeChanged(int size);

    }

    private MosaicCallback mCallback;

    private View mUndoView;

    /**
     * Maps the size selector's index to a brush size: 0 gives 48, 1 gives 68 and 2 gives 88.
     */
    private int[] mPaintSize = new int[]{48, 68, 88};

    /**
     * Reuses the cancel/confirm listener type declared in BottomColorFragment.
     */
    private BottomColorFragment.OnBottomClickListener mOnBottomClickListener;

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_bottom_mosaic_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUndoView = view.findViewById(R.id.undo);

        mUndoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the tap is ignored.
                if (mCallback != null) {
                    mCallback.onMosaicUndo();
                }
            }
        });

        setUndoAlpha(0.3f);

        //大小控制
        MosaicSizeView sizeSelector = (MosaicSizeView) view.findViewById(R.id.size_selector);
        sizeSelector.setOnCheckChangedListener(new MosaicSizeView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int index) {
                // Indexes of 3 or more are dropped instead of throwing, for example an index of 3
                // reports nothing.
                if (mCallback != null && index < mPaintSize.length) {
                    mCallback.onPaintSizeChanged(mPaintSize[index]);
                }
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
    }

    /**
     * 马赛克撤销按钮透明度
     */
    public void setUndoAlpha(float alpha) {
    }

    public void setMosaicCallback(MosaicCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and confirm buttons are registered with this listener; the undo button
        // has its own inner listener.
        int i = v.getId();
        if (i == R.id.cancel) {
            if (mOnBottomClickListener != null) {
                mOnBottomClickListener.onClickCancel();
            }
        } else if (i == R.id.confirm) {
            if (mOnBottomClickListener != null) {
                mOnBottomClickListener.onClickOk();
            }
        }
    }

    /**
     * set bottom click listener
     */
    public void setOnBottomClickListener(BottomColorFragment.OnBottomClickListener onClickListener) {
        mOnBottomClickListener = onClickListener;
    }
}
