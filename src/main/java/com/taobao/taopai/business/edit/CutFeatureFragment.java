/*
 * Fragment for the video-cut editing tab. It inflates the cut layout and creates a
 * TPCutFeatureManager once the activity exists. It then forwards player state, progress and
 * completion events to that manager. Events that arrive before onActivityCreated are dropped by
 * the null checks. onBeforeDelete shows a confirmation dialog aimed at this fragment, and the
 * dialog's answer returns through onActivityResult under the delete request code.
 */
package com.taobao.taopai.business.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.cut.TPCutFeatureManager;
import com.taobao.taopai.business.ui.common.AlertDialogFragment;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.media.MediaPlayer2;

public class CutFeatureFragment extends TPEditFeatureBaseFragment {

    /**
     * Passed both to the dialog and to the switch in onActivityResult, so the dialog's result
     * reaches the delete case.
     */
    private static final int REQUEST_CODE_CONFIRM_DELETE = 1;

    private TPCutFeatureManager cutManager;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is only non-null once onCreateView has returned, so the manager is built here,
        // together with the fragment and its model.
        cutManager = new TPCutFeatureManager(this, getView(), getModel());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the delete request code the result stops here whether it is OK or not; only other
        // request codes reach super.
        switch (requestCode) {
            case REQUEST_CODE_CONFIRM_DELETE:
                if (Activity.RESULT_OK == resultCode) {
                    return;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onBeforeDelete() {
        // popup confirmation dialog
        final FragmentManager fragmentManager = getFragmentManager();

        ((AlertDialogFragment) new AlertDialogFragment.Builder()
                .setPositiveButton(R.string.tp_common_confirm)
                .setNegativeButton(R.string.tp_common_cancel)
                .setMessage(R.string.taopai_cut_delete_confirm)
                .setCancelable(false)
                .setRequestCode(REQUEST_CODE_CONFIRM_DELETE)
                .create(this, REQUEST_CODE_CONFIRM_DELETE))
                .showAllowingStateLoss(fragmentManager, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tp_edit_cut_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPlayerStateChange(MediaPlayer2 player) {
        if (cutManager != null) {
            cutManager.updatePlaybackState(player);
        }
    }
    @Override
    public void onPrimaryCompletion() {
        // The base class handles completion first, then the manager is told.
        super.onPrimaryCompletion();
        if (cutManager != null) {
            cutManager.onPrimaryCompletion();
        }
    }

    @Override
    public void onTimeChanged(MediaPlayer2 player, long ms) {
        if (cutManager != null) {
            cutManager.onProgressChanged(ms);
        }
    }

    @Override
    void utTabVisible() {
        TPUTUtil.trackCutClick();
    }
}
