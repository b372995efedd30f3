/*
 * Declares the payment operations that a module registers under this protocol. These cover opening
 * native Alipay from order info or payment parameters, quickPay overloads that add a source,
 * listing and item ids, or query parameters, goods confirmation, service calls and auth payment,
 * each reporting through a listener. It also exposes whether quick pay is used, the callback
 * address and a client id setter.
 */
package com.taobao.idlefish.protocol.alipay;

import android.app.Activity;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

public interface PAliPay extends Protocol {
    boolean useQuickPay();

    void openNativeAlipay(Activity activity, String orderInfo, OnPayListener onPayListener);

    void openNativeAlipay(Activity activity, String payParam, String url, OnPayListener onPayListener);

    void quickPay(Activity activity, String payInfo, OnPayListener onPayListener);

    void quickPay(Activity activity, String payInfo, String source, OnPayListener onPayListener);

    void quickPay(Activity activity, String payInfo, String listingId, String itemId, OnPayListener onPayListener);

    void quickPay(Activity activity, String orderInfo, String payParam, Map<String, String> querys, OnPayListener onPayListener);

    void confirmGoods(Activity activity, String alipayOrder, OnPayListener onPayListener);

    String getAlipayCallbackUrl();

    void callService(Activity context, String serviceId, String distId, OnCallServiceListener onCallServiceListener);

    void openNativeAuthPay(Activity activity, String payInfo, OnAuthListener onAuthListener);

    void saveAlipayConfig(int clientId);
}
