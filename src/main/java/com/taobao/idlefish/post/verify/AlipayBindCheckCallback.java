/*
 * Decides an Alipay verification from the account-status response and reports the outcome to the
 * optional listener; an account passes only when certified is set and the real name is non-empty.
 */
package com.taobao.idlefish.post.verify;

import android.app.Activity;
import android.text.TextUtils;

import com.taobao.idlefish.post.service.request.ApiUserAlipayResponse;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.rp.AlipayVerifyListener;
import com.taobao.idlefish.protocol.rp.PRPVerify;

/**
 * A bound, certified Alipay account passes; otherwise the certification dialog shows (with the
 * real name when the account is bound) and the check fails.
 */
public class AlipayBindCheckCallback extends ApiCallBack<ApiUserAlipayResponse> {

    private final AlipayVerify verify;
    private final Activity activity;
    private final boolean isClickAuthCredit;
    private final PRPVerify.DialogType dialogType;
    private final AlipayVerifyListener listener;

    public AlipayBindCheckCallback(AlipayVerify verify, Object context, Activity activity, boolean isClickAuthCredit,
                                   PRPVerify.DialogType dialogType, AlipayVerifyListener listener) {
        this.verify = verify;
        this.activity = activity;
        this.isClickAuthCredit = isClickAuthCredit;
        this.dialogType = dialogType;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ApiUserAlipayResponse obj) {
        ApiUserAlipayResponse.Data data = obj != null ? obj.getData() : null;
        // For example, certified true with an empty realName fails, as does a null response; both
        // show the dialog.
        if (data != null && data.certified && !TextUtils.isEmpty(data.realName)) {
            if (listener != null) {
                listener.onVerifySuccess();
            }
            return;
        }
        // The dialog gets the real name when there is one, or null when the response had no data,
        // and it is shown before the listener hears of the failure.
        verify.showCertificationDialog(activity, data != null ? data.realName : null, isClickAuthCredit, dialogType);
        if (listener != null) {
            listener.onVerifyFailed();
        }
    }

    @Override
    public void onFailed(String code, String msg) {
        // A failed request reports failure without showing the dialog.
        if (listener != null) {
            listener.onVerifyFailed();
        }
    }
}
