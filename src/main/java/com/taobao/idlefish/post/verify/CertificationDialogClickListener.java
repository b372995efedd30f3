/*
 * Handles clicks on the certification dialog's views. Each click dismisses the dialog, and only
 * the view with id alipay_certification then starts certification through AlipayVerify.
 */
package com.taobao.idlefish.post.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.taobao.idlefish.R;

/**
 * The certification dialog's buttons: certify opens the certification guide, cancel closes it.
 */
public class CertificationDialogClickListener implements View.OnClickListener {

    private final AlipayVerify verify;
    private final Activity activity;
    private final boolean isClickAuthCredit;
    private final AlertDialog dialog;

    public CertificationDialogClickListener(AlipayVerify verify, Activity activity, boolean isClickAuthCredit, AlertDialog dialog) {
        this.verify = verify;
        this.activity = activity;
        this.isClickAuthCredit = isClickAuthCredit;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Because it dismisses first, any other view, such as a cancel button, only closes the
        // dialog.
        dialog.dismiss();
        if (v.getId() == R.id.alipay_certification) {
            verify.authCertification(activity);
        }
    }
}
