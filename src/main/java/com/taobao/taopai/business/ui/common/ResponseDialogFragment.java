/*
 * Base dialog fragment whose style and theme come from its arguments and whose results go through
 * FragmentBuilder.deliverResult to a target fragment or host activity. Its nested Builder writes
 * the request code and an optional style into the arguments and sets the target fragment.
 */
package com.taobao.taopai.business.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A dialog that answers its requester (see {@link FragmentBuilder}) with a result code and data.
 */
public class ResponseDialogFragment extends DialogFragment {

    private static final String KEY_STYLE = "taopai:dialog-style";
    private static final String KEY_THEME = "taopai:dialog-theme";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Style is applied only when a builder wrote it, so fragments built without withStyle keep
        // the DialogFragment default.
        if (args != null && args.containsKey(KEY_STYLE)) {
            setStyle(args.getInt(KEY_STYLE), args.getInt(KEY_THEME));
        }
    }

    protected void sendResult(int resultCode, Intent data) {
        FragmentBuilder.deliverResult(this, resultCode, data);
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // Commits even after the host has saved its state, so the dialog can be lost on restore
        // instead of the call throwing.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public abstract static class Builder<T extends Fragment> {

        /**
         * -1 means no style chosen, and populateArguments then writes neither style nor theme.
         */
        private int style = -1;
        private int theme;

        protected abstract Fragment newFragment();

        protected void populateArguments(Bundle arguments) {
            if (style >= 0) {
                arguments.putInt(KEY_STYLE, style);
                arguments.putInt(KEY_THEME, theme);
            }
        }

        public Builder<T> withStyle(int style, int theme) {
            this.style = style;
            this.theme = theme;
            return this;
        }

        public Fragment withTargetFragment(Fragment target, int requestCode) {
            Fragment fragment = newFragment();
            Bundle arguments = new Bundle();
            arguments.putInt(FragmentBuilder.KEY_REQUEST_CODE, requestCode);
            populateArguments(arguments);
            fragment.setArguments(arguments);
            // deliverResult reads the code from the target first, so results reach the target with
            // this requestCode.
            fragment.setTargetFragment(target, requestCode);
            return fragment;
        }
    }
}
