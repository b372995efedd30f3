/*
 * A fragment that a capture module shows either as a dialog or embedded, depending on useAsDialog.
 * onCreate applies that choice through setShowsDialog, and finish reads it again to pick between
 * dismiss and a remove transaction. It keeps one lazily built LoadingView for progress display.
 * Module completion and state updates are passed to subclass hooks.
 */
package com.taobao.taopai.container.record.module;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.view.share.LoadingView;
import com.taobao.taopai.media.task.SequenceBuilder;

public abstract class MediaCaptureToolFragment<T extends IMediaCaptureModule> extends DialogFragment {

    private LoadingView mLoadingView;

    protected T mModule;

    public final void complete(SequenceBuilder sb) {
        onComplete(sb);
    }

    /**
     * Does nothing if showProgress never ran. Any Throwable from dismiss is caught and ignored.
     */
    public final void dismissProgress() {
        if (mLoadingView != null) {
            try {
                mLoadingView.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    public final void finish() {
        if (useAsDialog()) {
            dismiss();
        } else {
            // getFragmentManager is used to build the remove transaction, so the fragment must be
            // attached here.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }

    public boolean useAsDialog(){
        return false;
    }

    public String getFragmentTag() {
        return null;
    }

    @Deprecated
    protected abstract void onComplete(SequenceBuilder sb);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must agree with the check in finish: a fragment shown as a dialog is closed with
        // dismiss, any other is removed by a transaction.
        setShowsDialog(useAsDialog());
    }

    @Deprecated
    protected abstract void onStateUpdated(String key, Object data);

    public void setModule(T module) {
        mModule = module;
    }

    public final void showProgress() {
        showProgress(R.string.taopai_recorder_loading);
    }

    public final void showProgress(@StringRes int resId) {
        // Built once from the fragment's context, so the fragment must be attached on the first
        // call. Later calls reuse the same view.
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext());
        }
        mLoadingView.show();

        String message = getString(resId);

        // If the string resource is empty, the view is shown without a message being set.
        if (!TextUtils.isEmpty(message)) {
            mLoadingView.showMessage(message);
        }
    }
}
