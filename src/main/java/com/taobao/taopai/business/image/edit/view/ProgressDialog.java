/*
 * Shows a progress dialog with a fixed style and layout, whose text is set through setMessage;
 * touching outside it does not dismiss it.
 */
package com.taobao.taopai.business.image.edit.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.taobao.taopai.business.R;

public class ProgressDialog extends Dialog {
    private TextView messageView;

    public ProgressDialog(Context context) {
        super(context, R.style.Widget_Progress_Dialog);
        setContentView(R.layout.taopai_progress_dialog);
        setCanceledOnTouchOutside(false);
        // The message view is looked up once, after setContentView has inflated the layout.
        messageView = findViewById(R.id.message);
    }

    public void setMessage(CharSequence msg) {
        messageView.setText(msg);
    }
}
