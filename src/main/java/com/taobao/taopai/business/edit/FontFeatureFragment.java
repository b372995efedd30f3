/*
 * Runs the subtitle text tab by building a TPFontManager over this fragment's view and the shared
 * editor model, and forwarding editor events to it. When the manager asks for text, the fragment
 * opens a TextInputDialogFragment targeted back at itself, so the dialog's result returns through
 * onActivityResult and is handed to the manager. Seek, cut and save calls from the editor go to
 * the manager. At most one dialog stays linked to this fragment, and that link is cleared before a
 * new dialog opens and on destroy.
 */
package com.taobao.taopai.business.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.font.TPFontManager;
import com.taobao.taopai.business.edit.font.TextInputDialogFragment;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.media.MediaPlayer2;

public class FontFeatureFragment
        extends TPEditFeatureBaseFragment
        implements TPFontManager.Client
{
    /**
     * Request code that lets onActivityResult tell the text dialog's result apart from others.
     */
    private static final int REQUEST_CODE_TEXT_INPUT = 0x100;

    private TPFontManager fontManager;

    /**
     * Kept so its target link can be cleared later.
     */
    private TextInputDialogFragment textInputDialogFragment;

    @Override
    void utTabVisible() {
        TPUTUtil.trackWatchSubtitleClick();
    }

    @Override
    public void videoCut() {
        // Assumes onActivityCreated has already built fontManager.
        fontManager.updateEffectPoint();
    }

    private void onTextInputResult(int resultCode, Intent data) {
        // Cancelled or failed input leaves the manager untouched.
        if (Activity.RESULT_OK != resultCode) {
           return;
        }
        String text = TextInputDialogFragment.getText(data);
        int typeface = TextInputDialogFragment.getTypeface(data);
        int color = TextInputDialogFragment.getTextColor(data);
        float size = TextInputDialogFragment.getTextSize(data);
        // The values go in as text, size, color, typeface, not in the order they were read.
        fontManager.onTextInputResult(text,size, color, typeface);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The super call must run first because getModel() is null until the base class looks up
        // the model in its own onActivityCreated.
        fontManager = new TPFontManager(getActivity(), getView(), this,getModel());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TEXT_INPUT: {
                onTextInputResult(resultCode, data);
            } break;
            default: {
                // Any other request code falls through to the base behaviour.
                super.onActivityResult(requestCode, resultCode, data);
            } break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tp_edit_font_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        if (null != textInputDialogFragment) {
            // Clearing the target keeps the dialog from pointing at this destroyed fragment.
            textInputDialogFragment.setTargetFragment(null, 0);
        }
        super.onDestroy();
    }

    @Override
    public void onInputText(TPFontManager fontManager, int existingColor) {
        if (null != textInputDialogFragment) {
            // The previous dialog is detached first, so only the newest one reports back.
            textInputDialogFragment.setTargetFragment(null, 0);
        }
        textInputDialogFragment = new TextInputDialogFragment.Builder()
                .setTypeface(existingColor)
                .createFragment(null, -1);
        // This links the dialog's result to onActivityResult, then to onTextInputResult.
        textInputDialogFragment.setTargetFragment(this, REQUEST_CODE_TEXT_INPUT);
        textInputDialogFragment.show(getActivity().getSupportFragmentManager(), "text-input");
    }

    @Override
    public void onTimeChanged(MediaPlayer2 player, long position) {
        // The check guards against time updates arriving before onActivityCreated has created the
        // manager.
        if (fontManager != null) {
            fontManager.seekTo(position);
        }
    }

    @Override
    public void save() {
        if (fontManager != null) {
            fontManager.saveFonts();
        }
    }
}
