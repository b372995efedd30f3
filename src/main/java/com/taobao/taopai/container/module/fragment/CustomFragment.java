/*
 * Base DialogFragment that a CustomModule hosts as its UI. It receives the module's forwarded
 * lifecycle calls through no-op hooks that subclasses override. Its transition animations come
 * from the bound module. It also offers a lazily created loading overlay. setModule must be called
 * before the framework requests animations.
 */
package com.taobao.taopai.container.module.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.taopai.business.view.share.LoadingView;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.media.task.SequenceBuilder;

public class CustomFragment<T extends CustomModule> extends DialogFragment {

    private T mModule;
    private LoadingView mLoadingView;

    public boolean useAsDialog() {
        return false;
    }

    public void restoreDraft(int subProject, Object projectObject) {
    }

    public void rollback() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows as a dialog only if a subclass overrides useAsDialog; by default it attaches as an
        // ordinary embedded fragment.
        setShowsDialog(useAsDialog());
    }

    public void onStateUpdated(String state, Object data) {
    }

    public void saveDraft(DraftHelperV2 helper){
    }

    public void commit() {
    }

    public void onComplete(SequenceBuilder task) {
    }

    public final void complete(SequenceBuilder task) {
        onComplete(task);
    }

    public final void stateUpdated(String state, Object data) {
        onStateUpdated(state, data);
    }

    public final void setModule(T module) {
        mModule = module;
    }

    public final T getModule() {
        return mModule;
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The module is dereferenced unchecked, so a fragment created without going through
        // CustomModule.getFragment throws here.
        if (enter) {
            return mModule.getEnterAnimation();
        } else {
            return mModule.getHideAnimation();
        }
    }

    public final void showProgress() {
        showProgress(R.string.taopai_recorder_loading);
    }

    /**
     * The overlay is built once from getContext and reused by later calls. getString resolves the
     * message through the fragment's resources, so this needs the fragment to be attached. An
     * empty message string shows the overlay without text.
     */
    public final void showProgress(@StringRes int messageId) {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext());
        }
        mLoadingView.show();

        String msg = getString(messageId);
        if (!TextUtils.isEmpty(msg)) {
            mLoadingView.showMessage(msg);
        }
    }

    public final void dismissProgress() {
        // Any error while dismissing is swallowed, so this can be called even when the overlay was
        // never shown.
        try {
            if (mLoadingView != null) {
                mLoadingView.dismiss();
            }
        } catch (Throwable e) {
        }
    }
}
