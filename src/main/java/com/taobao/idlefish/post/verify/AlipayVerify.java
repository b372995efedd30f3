/*
 * Implements the verification protocol by sending the user to certification pages, the liveness
 * SDK and explanatory dialogs. authCertificationAndLiveness opens a certification page and waits
 * for a broadcast that carries a result flag. authLiveness first requests a verify token and gives
 * the response to VerifyTokenCallback along with this instance; checkCertificationWithDialog
 * likewise asks for the user's Alipay binding through AlipayBindCheckCallback.
 * showCertificationDialog picks one of two dialogs by whether a real name is present, and the
 * click listeners of both also receive this instance.
 */
package com.taobao.idlefish.post.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.security.rp.RPSDK;
import com.idlefish.blink.FishModule;
import com.taobao.idlefish.R;
import com.taobao.idlefish.post.service.request.ApiUserAlipayRequest;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.rp.AlipayVerifyListener;
import com.taobao.idlefish.protocol.rp.CertificationAndLivenessListener;
import com.taobao.idlefish.protocol.rp.LivenessVerifyListener;
import com.taobao.idlefish.protocol.rp.PRPVerify;
import com.taobao.idlefish.protocol.rp.PRPVerify.DialogType;
import com.taobao.idlefish.webview.WebViewController;
import com.taobao.idlefish.xframework.archive.Variable;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

@FishModule(protocol = "com.taobao.idlefish.protocol.rp.PRPVerify")
public class AlipayVerify implements PRPVerify {

    private static final String doneAuthAction = "com_fleamarket_done_auth_certification";
    private static final String certifyUrl = "https://market.example/app/weex-certification/certify?wh_weex=true";
    /**
     * Variable keyed alipayCertificateGuide with a default page; authCertification opens whatever
     * value it holds when called.
     */
    private static Variable certificationGuideVariable = Variable.create("alipayCertificateGuide", "https://h5.example/2shou/alipay/certification.html");

    @Override
    public void authCertification(Context context) {

        // A null context is ignored, as there is no listener here to report to.
        if (context == null) return;

        String guideUrl = certificationGuideVariable.getValue();
        WebViewController.startActivity(context, guideUrl, "支付宝实名认证");

    }

    @Override
    public void authCertificationAndLiveness(Activity activity, final CertificationAndLivenessListener listener) {
        // A null activity fails fast through the listener, so neither the page nor the receiver is
        // set up.
        if (activity == null) {
            if (null != listener) {
                listener.onVerifyFailed();
            }
            return;
        }

        // The page opens even when listener is null, in which case no receiver is registered and
        // the result goes unobserved.
        XModuleCenter.moduleForProtocol(PRouter.class).build(certifyUrl).open(activity);

        if (null != listener) {
            BroadcastReceiver br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 重复回调过滤
                    try {
                        // Removing the receiver before notifying means the listener hears at most
                        // one result per call; errors from unregistering are ignored.
                        context.unregisterReceiver(this);
                    } catch (Exception e) {
                    }

                    // A null intent or an absent result extra counts as failure: an intent with no
                    // result extra reads false and calls onVerifyFailed.
                    boolean success = intent != null && intent.getBooleanExtra("result", false);
                    if (success) {
                        listener.onVerifySuccess();
                    } else {
                        listener.onVerifyFailed();
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(doneAuthAction);
            // From Android 13 the receiver is registered as not exported, so it only hears
            // broadcasts from this app or the system; older versions use the overload without
            // flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(br, intentFilter);
            }
        }

    }

    @Override
    public void authCertificationWithDialog(Activity activity, String realName, DialogType dialogType, boolean isClickAuthCredit) {
        showCertificationDialog(activity, realName, isClickAuthCredit, dialogType);
    }

    @Override
    public void authLiveness(Context context, final LivenessVerifyListener livenessVerifyListener) {

        if (null == context) {
            if (livenessVerifyListener != null) {
                // A null context fails at once with a message instead of requesting a token.
                livenessVerifyListener.onLivenessFailed("params is null");
            }
            return;
        }

        ApiRPGetVerifyTokenReq apiRPGetVerifyTokenReq = new ApiRPGetVerifyTokenReq();
        XModuleCenter.moduleForProtocol(PApiContext.class).send(apiRPGetVerifyTokenReq, new VerifyTokenCallback(this, context, livenessVerifyListener));

    }

    @Override
    public void checkCertificationWithDialog(Activity activitySelf, final DialogType dialogType, final boolean isClickAuthCredit, final AlipayVerifyListener alipayVerifyListener) {
        ApiUserAlipayRequest apiUserAlipayRequest = new ApiUserAlipayRequest();
        // The dialog type, the click flag and the listener travel with the request into
        // AlipayBindCheckCallback together with this instance and the activity; the second
        // argument is null.
        XModuleCenter.moduleForProtocol(PApiContext.class).send(apiUserAlipayRequest, new AlipayBindCheckCallback(this, null, activitySelf, isClickAuthCredit, dialogType, alipayVerifyListener));
    }

    public void showCertificationDialog(final Activity activitySelf, String realName, final boolean isClickAuthCredit, PRPVerify.DialogType dialogType) {

        // Does nothing for a null or finishing activity, where showing a dialog can fail.
        if (activitySelf == null || activitySelf.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activitySelf);
        // An empty or null real name gets the unbound-account message; any other name is shown in
        // the real-name dialog.
        if (StringUtil.isEmptyOrNullStr(realName)) {
            showUnboundDialog(activitySelf, builder, isClickAuthCredit, dialogType);
        } else {
            showRealNameDialog(activitySelf, realName, builder, isClickAuthCredit, dialogType);
        }

    }

    private void showUnboundDialog(final Activity activitySelf, AlertDialog.Builder builder, final boolean isClickAuthCredit, PRPVerify.DialogType dialogType) {
        // Only DialogType.POST gets the publishing wording; every other type, null included, gets
        // the credit-score wording.
        if (DialogType.POST.equals(dialogType)) {
            builder.setMessage("您还未绑定支付宝账号, 绑定后就可以发布宝贝了");
        } else {
            builder.setMessage("您还未绑定支付宝账号, 绑定后就可以查看芝麻分了");
        }
        // Builder.show creates and displays the dialog in one step, and its single button is the
        // negative one.
        builder.setNegativeButton("确定", new UnboundDialogClickListener(this, isClickAuthCredit, activitySelf)).show();
    }

    private void showRealNameDialog(final Activity activitySelf, String realName, AlertDialog.Builder builder, final boolean isClickAuthCredit, PRPVerify.DialogType dialogType) {
        // The dialog is shown first and then the custom layout is set on its window, replacing the
        // builder's default content; with back and outside touches disabled, the two views wired
        // below are the only ways out.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.certification_dialog_layout);

        TextView mMessage = (TextView) window.findViewById(R.id.certify_info);
        if (DialogType.POST.equals(dialogType)) {
            mMessage.setText("必须通过实名认证才能发布!");
        } else {
            mMessage.setText("必须通过实名认证才能授权芝麻信用!");
        }
        if (!StringUtil.isEmptyOrNullStr(realName)) {
            TextView mRealName = (TextView) window.findViewById(R.id.real_name_info);
            mRealName.setText(realName);
        }

        // One listener instance serves both the certify and cancel views, and it is given the
        // dialog, the activity and this instance.
        CertificationDialogClickListener onClickListener = new CertificationDialogClickListener(this, activitySelf, isClickAuthCredit, dialog);

        View alipay_certification = window.findViewById(R.id.alipay_certification);
        alipay_certification.setOnClickListener(onClickListener);

        View cancel = window.findViewById(R.id.cancel);
        cancel.setOnClickListener(onClickListener);
    }

    void startLiveness(Context context, String token, final LivenessVerifyListener livenessVerifyListener) {

        // The token goes straight to the SDK, and the result reaches the caller through
        // LivenessResultListener, which wraps the caller's listener with this instance.
        RPSDK.start(token, context, new LivenessResultListener(this, livenessVerifyListener));
    }


}
