/*
 * Shows a modal loading dialog with one optional line of text. Touching outside never dismisses
 * it. When built with blockBackKey, the dialog registers itself as its own key listener so the
 * back key cannot cancel it.
 */
package com.taobao.taopai.business.view.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.taobao.taopai.business.R;

public class LoadingView extends Dialog implements DialogInterface.OnKeyListener {

    private final TextView messageView;

    /**
     * Equivalent to passing blockBackKey as false, so the back key keeps its default dialog
     * behaviour.
     */
    public LoadingView(Context context) {
        this(context, false);
    }

    public LoadingView(Context context, boolean blockBackKey) {
        super(context, R.style.taopaiLoadingProgressDialog);
        setCanceledOnTouchOutside(false);
        View view = getLayoutInflater().inflate(R.layout.taopai_dialog_share_loading, null);
        messageView = view.findViewById(R.id.tv_taopai_share_loading_progress);
        setContentView(view);
        if (blockBackKey) {
            setOnKeyListener(this);
        }
    }

    /**
     * Makes the text view visible before filling it, so the message shows even if the layout
     * starts with it hidden.
     */
    public void showMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the back key and keeps the dialog open. Other keys return false
        // and fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
