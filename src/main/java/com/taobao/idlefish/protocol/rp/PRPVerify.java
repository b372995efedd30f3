/*
 * Protocol for identity verification: certification, liveness checks, or both with results through
 * listeners, plus dialog-led flows that take a DialogType and a dismissable flag.
 */
package com.taobao.idlefish.protocol.rp;

import android.app.Activity;
import android.content.Context;

import com.taobao.idlefish.protocol.Protocol;

public interface PRPVerify extends Protocol{
    void authCertification(Context context);

    /**
     * Only this call, the combined call and the dialog check report back through a listener.
     */
    void authLiveness(Context context, LivenessVerifyListener listener);

    void authCertificationAndLiveness(Activity activity, CertificationAndLivenessListener listener);

    void authCertificationWithDialog(Activity activity, String userInfo,
                                     DialogType type, boolean dismissable);

    void checkCertificationWithDialog(Activity activity, DialogType type,
                                      boolean dismissable, AlipayVerifyListener listener);

    /**
     * Why the certification dialog shows: before publishing, or before authorizing credit.
     */
    enum DialogType {
        POST, CREDIT
    }
}
