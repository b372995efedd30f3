/*
 * Sends payment, goods-confirmation and authorization requests either to the native Alipay PayTask
 * and AuthTask or to a web page opened through PRouter. The choice rests on the "quick_pay"
 * integer that saveAlipayConfig stores in the "alipay_config" preferences and that useQuickPay
 * reads back. On the native path the order string is built as &-joined key="value" pairs. It goes
 * with a JSON extend-params string that carries the login session id, plus a callback URL taken
 * from remote config unless the caller supplies one. The web fallbacks do nothing when the user is
 * not logged in.
 */
package com.taobao.idlefish.alipay;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alipay.android.app.pay.AuthTask;
import com.alipay.android.app.pay.PayTask;
import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.alipay.OnAuthListener;
import com.taobao.idlefish.protocol.alipay.OnCallServiceListener;
import com.taobao.idlefish.protocol.alipay.OnPayListener;
import com.taobao.idlefish.protocol.alipay.PAliPay;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Map;

@FishModule(protocol = "com.taobao.idlefish.protocol.alipay.PAliPay")
public class AlipayUtils implements PAliPay {

    // serialized to JSON as the pay task's extend params
    class AlipayExtendParams {
        public String user_token;
        public String user_token_type;
    }

    /**
     * Appends the query to the env pay URL. For tradeNo "123" and sid "abc" the result is base +
     * "alipay_trade_no=123&s_id=abc&refer=tbc&tclient=android&taobaoclient=fs". The base must
     * already end where a parameter can follow.
     */
    private static void openTradeUrl(Context context, String tradeNo) {
        if (!XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
            return;
        }
        String alipyUrl = XModuleCenter.moduleForProtocol(PEnv.class).getAlipyUrl();
        String alipayUrl1 = alipyUrl + "alipay_trade_no=" + tradeNo;
        String alipayUrl2 = alipayUrl1 + "&s_id=" + XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getSid();
        String alipayUrl3 = alipayUrl2 + "&refer=tbc&tclient=android&taobaoclient=fs";

        XModuleCenter.moduleForProtocol(PRouter.class).build(alipayUrl3).putExtra("TITLE_NAME", "支付宝").open(context);
    }

    /**
     * Does nothing when the user is logged out or when the url is null or empty.
     */
    private static void openRouterUrl(Context context, String url) {
        if (!XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin() || StringUtil.isEmptyOrNullStr(url)) {
            return;
        }
        XModuleCenter.moduleForProtocol(PRouter.class).build(url).putExtra("TITLE_NAME", "支付宝").open(context);
    }

    /**
     * Same query layout as openTradeUrl, but it starts from the env confirm URL.
     */
    private static void openConfirmUrl(Context context, String tradeNo) {
        if (!XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
            return;
        }
        String alipayConfirmUrl = XModuleCenter.moduleForProtocol(PEnv.class).getAlipayConfirmUrl();
        String alipayUrl1 = alipayConfirmUrl + "alipay_trade_no=" + tradeNo;
        String alipayUrl2 = alipayUrl1 + "&s_id=" + XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getSid();
        String alipayUrl3 = alipayUrl2 + "&refer=tbc&tclient=android&taobaoclient=fs";

        XModuleCenter.moduleForProtocol(PRouter.class).build(alipayUrl3).putExtra("TITLE_NAME", "支付宝").open(context);
    }

    private static StringBuilder appendOrderParams(StringBuilder bizBuffer, String tradeNo) {
        return appendOrderParams(bizBuffer, tradeNo, null);
    }

    /**
     * Returns null for a null buffer. Otherwise it appends the fixed partner, service, app,
     * charset and appenv fields, then trade_no and the session id as extern_token. Each extra
     * entry is then added as &key="value", in the map's own iteration order, with values inserted
     * unescaped.
     */
    private static StringBuilder appendOrderParams(StringBuilder bizBuffer, String tradeNo, Map<String, String> additionalParams) {
        if (bizBuffer != null) {
            bizBuffer.append("&partner=\"PARTNER_TAOBAO_ORDER\"")
                    .append("&service=\"mobile.securitypay.pay\"")
                    .append("&app_name=\"fleamarket\"")
                    .append("&_input_charset=\"utf-8\"")
                    .append("&trade_no=\"").append(tradeNo).append("\"")
                    .append("&appenv=\"appid=ALIPAY_APP_ID_PLACEHOLDER\"")
                    .append("&extern_token=\"").append(XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getSid()).append("\"");
            if (additionalParams != null) {
                for (String key : additionalParams.keySet()) {
                    bizBuffer.append("&").append(key).append("=\"").append(additionalParams.get(key)).append("\"");
                }
            }

        }

        return bizBuffer;
    }

    /**
     * With sid "abc" this yields {"user_token":"abc","user_token_type":"tbsid"}, and fastjson
     * serializes the public fields of AlipayExtendParams.
     */
    private String buildExtendParams() {
        AlipayExtendParams aep = new AlipayExtendParams();
        aep.user_token = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getSid();
        aep.user_token_type = "tbsid";

        return JSON.toJSONString(aep);
    }

    @Override
    public void callService(Activity activity, String bizId, String bizData, OnCallServiceListener listener) {
        if (bizId == null || bizData == null) {
            return;
        }
        CallServiceModule callServiceModule = CallServiceModule.getInstance();
        callServiceModule.callService(activity, bizId, bizData, listener);
    }

    @Override
    public void confirmGoods(Activity activity, String tradeNo, OnPayListener listener) {
        // On the native path the order string starts with biz_type="confirm_goods"; the web path
        // opens the confirm page instead.
        if (useQuickPay()) {
            StringBuilder bizBuffer = new StringBuilder();
            bizBuffer.append("biz_type=\"confirm_goods\"");
            openNativeAlipay(activity, appendOrderParams(bizBuffer, tradeNo).toString(), getAlipayCallbackUrl(), listener);
        } else {
            openConfirmUrl(activity, tradeNo);
        }
    }

    @Override
    public String getAlipayCallbackUrl() {
        // The "alipay_callback_url" remote value is used when present; otherwise a fixed in-app
        // deep link is used.
        return XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("alipay_callback_url", "fleamarket://boughtitems");
    }

    @Override
    public void openNativeAlipay(Activity activity, String orderInfo, final OnPayListener listener) {
        PayTask payTask = new PayTask(activity, new PayTask.OnPayListener() {
            @Override
            public void onPaySuccess(Context context, String resultStatus, String memo, String result) {
                if (listener != null) {
                    listener.onPaySuccess(resultStatus, memo, result);
                }
            }

            @Override
            public void onPayFailed(Context context, String resultStatus, String memo, String result) {
                if (listener != null) {
                    listener.onPayFailed(resultStatus, memo, result);
                }
            }
        });
        payTask.pay(orderInfo, buildExtendParams(), getAlipayCallbackUrl());
    }

    @Override
    public void openNativeAlipay(Activity activity, String orderInfo, String callbackUrl, final OnPayListener listener) {
        PayTask payTask = new PayTask(activity, new PayTask.OnPayListener() {
            @Override
            public void onPaySuccess(Context context, String resultStatus, String memo, String result) {
                if (listener != null) {
                    listener.onPaySuccess(resultStatus, memo, result);
                }
            }

            @Override
            public void onPayFailed(Context context, String resultStatus, String memo, String result) {
                if (listener != null) {
                    listener.onPayFailed(resultStatus, memo, result);
                }
            }
        });
        payTask.pay(orderInfo, buildExtendParams(), callbackUrl);
    }

    @Override
    public void openNativeAuthPay(Activity activity, String authInfo, final OnAuthListener listener) {
        if (StringUtil.isEmptyOrNullStr(authInfo)) {
            return;
        }
        AuthTask authTask = new AuthTask(activity, new AuthTask.OnAuthListener() {
            @Override
            public void onAuthSuccess(Context context, String resultStatus, String memo, String result) {
                if (listener != null) {
                    listener.onAuthSuccess(resultStatus, memo, result);
                }
            }

            @Override
            public void onAuthFailed(Context context, String resultStatus, String memo, String result) {
                if (listener != null) {
                    listener.onAuthFailed(resultStatus, memo, result);
                }
            }
        });
        authTask.auth(authInfo);
    }

    @Override
    public void quickPay(Activity activity, String tradeNo, OnPayListener listener) {
        if (useQuickPay()) {
            StringBuilder bizBuffer = new StringBuilder();
            bizBuffer.append("biz_type=\"trade\"");
            openNativeAlipay(activity, appendOrderParams(bizBuffer, tradeNo).toString(), getAlipayCallbackUrl(), listener);
        } else {
            openTradeUrl(activity, tradeNo);
        }
    }

    @Override
    public void quickPay(Activity activity, String tradeNo, String callbackUrl, OnPayListener listener) {
        if (useQuickPay()) {
            StringBuilder bizBuffer = new StringBuilder();
            bizBuffer.append("biz_type=\"trade\"");
            openNativeAlipay(activity, appendOrderParams(bizBuffer, tradeNo).toString(), callbackUrl, listener);
        } else {
            openTradeUrl(activity, tradeNo);
        }
    }

    @Override
    public void quickPay(Activity activity, String orderInfo, String callbackUrl, String routerUrl, OnPayListener listener) {
        if (useQuickPay()) {
            openNativeAlipay(activity, orderInfo, callbackUrl, listener);
        } else {
            openRouterUrl(activity, routerUrl);
        }
    }

    @Override
    public void quickPay(Activity activity, String tradeNo, String callbackUrl, Map<String, String> ext, OnPayListener listener) {
        if (useQuickPay()) {
            StringBuilder bizBuffer = new StringBuilder();
            bizBuffer.append("biz_type=\"trade\"");
            openNativeAlipay(activity, appendOrderParams(bizBuffer, tradeNo, ext).toString(), callbackUrl, listener);
        } else {
            openTradeUrl(activity, tradeNo);
        }
    }

    @Override
    public void saveAlipayConfig(int useQuickPay) {
        XModuleCenter.getApplication().getSharedPreferences("alipay_config", Context.MODE_PRIVATE).edit().putInt("quick_pay", useQuickPay).apply();
    }

    @Override
    public boolean useQuickPay() {
        // Only a stored value of exactly 1 enables the native path. The default 0, or any other
        // value such as 2, keeps the web fallback.
        int useQuickPay = XModuleCenter.getApplication().getSharedPreferences("alipay_config", Context.MODE_PRIVATE).getInt("quick_pay", 0);
        if (useQuickPay == 1) {
            return true;
        }
        return false;
    }
}
