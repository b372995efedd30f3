/*
 * Handles the unbound-Alipay dialog button by closing the dialog and then starting certification
 * through AlipayVerify, whichever button index it is attached to.
 */
package com.taobao.idlefish.post.verify;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "确定" on the unbound-Alipay dialog: opens the certification guide, where the account is bound.
 */
public class UnboundDialogClickListener implements DialogInterface.OnClickListener {

    private final AlipayVerify verify;
    private final boolean isClickAuthCredit;
    private final Activity activity;

    public UnboundDialogClickListener(AlipayVerify verify, boolean isClickAuthCredit, Activity activity) {
        this.verify = verify;
        this.isClickAuthCredit = isClickAuthCredit;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        verify.authCertification(activity);
    }
}
