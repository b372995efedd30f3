/*
 * Audio-message screen. It builds a publish manager, a model working in an "audio-message"
 * workspace directory with params taken from the host activity, and a view model bound to two view
 * bindings. Recording starts on resume; if it can't, a dialog asks for the missing permissions,
 * and refusing finishes the activity. On the model's success callback, the fragment returns the
 * model's result bundle as RESULT_OK and finishes the activity. Pause toggles recording and
 * unrealizes the model, and destroy finishes the model and closes the publish manager.
 */
package com.taobao.taopai.lite.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.api.BusinessModule;
import com.taobao.taopai.api.publish.PublishManager;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.permission.TPPermissionFragment;
import com.taobao.taopai.lite.tracking.AudioMessagePageTracker;
import com.taobao.taopai.workspace.DirectoryLayout;

import java.io.File;

public class AudioMessageFragment extends Fragment {
    private static final int REQUEST_CODE_PERMISSION = 1;

    private FragmentAudioMessageBinding fragmentBinding;
    private AudioMessageViewBinding viewBinding;
    private AudioMessageViewModel viewModel;
    private AudioMessageModel model;
    private PublishManager publishManager;

    /**
     * Any result other than RESULT_OK, including a cancelled dialog, ends the whole activity.
     */
    private void onPermissionDialogResult(int resultCode) {
        if (Activity.RESULT_OK != resultCode) {
            getActivity().finish();
        }
    }

    private void onUploadCompletion() {
        final Bundle extras = model.createResultBundle();
        final Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
        activity.finish();
    }

    /**
     * Runs after onCreateView, so both bindings already exist when the view model is set on them.
     * The host activity must implement ObjectLocator.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = getContext();

        publishManager = BusinessModule.newPublishManager(context);

        final File workspaceDirectory = DirectoryLayout.getWorkspaceDirectory(context, "audio-message");
        final TaopaiParams taopaiParams = (TaopaiParams)((ObjectLocator)getActivity()).locate(null, TaopaiParams.class);
        AudioMessagePageTracker tracker = AudioMessagePageTracker.TRACKER;
        model = new AudioMessageModel(context, workspaceDirectory, publishManager, taopaiParams,tracker);
        model.setSuccessCallback(new Runnable() {
            @Override
            public void run() {
                onUploadCompletion();
            }
        });

        viewModel = new AudioMessageViewModel(context, model, tracker);
        fragmentBinding.setViewModel(viewModel);
        viewBinding.setViewModel(viewModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                onPermissionDialogResult(resultCode);
                break;
        }
    }

    /**
     * The same inflated view backs both bindings, and both are unbound in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taopai_lite_fragment_audio_message, container, false);
        fragmentBinding = new FragmentAudioMessageBinding(view);
        viewBinding = new AudioMessageViewBinding(view);
        return view;
    }

    /**
     * The model is finished before the publish manager it was given is closed.
     */
    @Override
    public void onDestroy() {
        model.finish();
        publishManager.close();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        fragmentBinding.unbind();
        viewBinding.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (null != viewModel) {
            viewModel.toggleRecording();
        }
        model.unrealize();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The do/while(false) lets each break stop early: once beginRecording returns true, or
        // when getMissingPermissions returns null, no dialog is shown.
        do {
            if (model.beginRecording()) {
                break;
            }

            final String[] permissions = model.getMissingPermissions();
            if (null == permissions) {
                break;
            }

            // The dialog targets this fragment with REQUEST_CODE_PERMISSION, so its result comes
            // back through onActivityResult.
            DialogFragment permissionFragment = (DialogFragment) new TPPermissionFragment.Builder()
                .withPermissions(permissions)
                .withStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Taopai_Light_PermissionDialog)
                .withTargetFragment(this, REQUEST_CODE_PERMISSION);

            permissionFragment
                .show(getFragmentManager(), null);

        } while (false);
    }
}
