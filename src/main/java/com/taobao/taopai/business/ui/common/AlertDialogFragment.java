/*
 * Shows an alert dialog set up only through its arguments bundle, which the nested Builder writes
 * and the fragment reads back in onCreate and onCreateDialog, so the settings survive recreation
 * of the fragment. Button clicks and cancellation go through sendResult to the requester that
 * FragmentBuilder recorded.
 */
package com.taobao.taopai.business.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * A message with a confirm and an optional cancel button. Confirm answers RESULT_OK; cancel, back
 * or a touch outside answer RESULT_CANCELED.
 */
public class AlertDialogFragment extends ResponseDialogFragment implements DialogInterface.OnClickListener {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MESSAGE_ID = "message-id";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_STYLE = "style";

    /**
     * Style 1 shows the dialog in the light alert theme, any other in the default one.
     */
    public static final int STYLE_LIGHT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key means cancelable; getArguments must not be null here, so the fragment has
        // to be made through its Builder.
        setCancelable(getArguments().getBoolean(KEY_CANCELABLE, true));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Any style other than STYLE_LIGHT, including the unset 0, uses the activity's own dialog
        // theme.
        AlertDialog.Builder builder = args.getInt(KEY_STYLE) == STYLE_LIGHT
                ? new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
                : new AlertDialog.Builder(getActivity());
        // 0 means no title, since getInt returns 0 for a missing key.
        if (args.getInt(KEY_TITLE) != 0) {
            builder.setTitle(args.getInt(KEY_TITLE));
        }
        String message = args.getString(KEY_MESSAGE);
        // A non-empty message string wins over a message resource id; with neither, the dialog
        // shows no message.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else if (args.getInt(KEY_MESSAGE_ID) != 0) {
            builder.setMessage(args.getInt(KEY_MESSAGE_ID));
        }
        // Falls back to the platform OK label because Builder writes this key only when a positive
        // text was set.
        builder.setPositiveButton(args.getInt(KEY_POSITIVE, android.R.string.ok), this);
        // The cancel button appears only when a nonzero text id was given.
        if (args.getInt(KEY_NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(KEY_NEGATIVE), this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than the positive one answers RESULT_CANCELED.
        sendResult(which == DialogInterface.BUTTON_POSITIVE ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached on back or an outside touch when the dialog is cancelable; the super call keeps
        // DialogFragment's own cancel handling.
        super.onCancel(dialog);
        sendResult(Activity.RESULT_CANCELED, null);
    }

    /**
     * Collects the settings, with 0 meaning unset; the differently named setters are aliases of
     * the same few fields, so setPositiveText and setConfirmText overwrite each other.
     */
    public static class Builder extends FragmentBuilder<AlertDialogFragment> {
        private int title;
        private String message;
        private int messageId;
        private int positive;
        private int negative;
        private boolean cancelable = true;
        private int style;

        public Builder setTitle(@StringRes int title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Both message forms are stored; at display time a non-empty string hides the id.
         */
        public Builder setMessage(@StringRes int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessageId(@StringRes int messageId) {
            return setMessage(messageId);
        }

        public Builder setPositiveButton(@StringRes int text) {
            this.positive = text;
            return this;
        }

        public Builder setPositiveText(@StringRes int text) {
            return setPositiveButton(text);
        }

        public Builder setConfirmText(@StringRes int text) {
            return setPositiveButton(text);
        }

        public Builder setNegativeButton(@StringRes int text) {
            this.negative = text;
            return this;
        }

        public Builder setNegativeText(@StringRes int text) {
            return setNegativeButton(text);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setButtonStyle(int style) {
            return setStyle(style);
        }

        public Builder setType(int style) {
            return setStyle(style);
        }

        /**
         * The request code is the one given to create/build; this only states it up front.
         */
        public Builder setRequestCode(int requestCode) {
            return this;
        }

        @Override
        protected AlertDialogFragment newFragment() {
            return new AlertDialogFragment();
        }

        @Override
        protected void writeArguments(Bundle bundle) {
            // Runs after FragmentBuilder has put the request code in the same bundle, so keys
            // written here must differ from it.
            super.writeArguments(bundle);
            bundle.putInt(KEY_TITLE, title);
            bundle.putString(KEY_MESSAGE, message);
            bundle.putInt(KEY_MESSAGE_ID, messageId);
            // Leaving the key out lets onCreateDialog fall back to the OK label; writing 0 would
            // replace that default with 0.
            if (positive != 0) {
                bundle.putInt(KEY_POSITIVE, positive);
            }
            bundle.putInt(KEY_NEGATIVE, negative);
            bundle.putBoolean(KEY_CANCELABLE, cancelable);
            bundle.putInt(KEY_STYLE, style);
        }

        /**
         * With an activity requester, results arrive only when the activity implements
         * OnActivityResult and requestCode is above 0.
         */
        public AlertDialogFragment create(Activity requester, int requestCode) {
            return build(requester, requestCode);
        }

        public AlertDialogFragment create(Fragment requester, int requestCode) {
            return build(requester, requestCode);
        }

        /**
         * Like create for a fragment: the requester becomes the target and gets requestCode back
         * in onActivityResult.
         */
        public AlertDialogFragment createForResult(Fragment requester, int requestCode) {
            return build(requester, requestCode);
        }

        public AlertDialogFragment setTargetFragment(Fragment requester, int requestCode) {
            return build(requester, requestCode);
        }
    }
}
