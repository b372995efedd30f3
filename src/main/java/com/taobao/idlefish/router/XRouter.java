/*
 * Routes a url request to a screen. Routing waits until the url firewall is ready, or until its
 * 3000 ms wait ends in success or failure. The url is then passed through a replacement service
 * and dispatched along a chain: pre interrupters, special routes, jump handlers, and finally
 * intent resolution with post interrupters and a login gate before the activity starts. Outcomes
 * reach the caller's callback with codes 1 (url not found), 2 (jump handler error) or 4 (null
 * context or url). A hook on activity intents copies a Uri extra into the intent data. Parameter
 * parsing, interrupter registration and host lookups are forwarded to helper singletons.
 */
package com.taobao.idlefish.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.nav.IPostRouterInterrupter;
import com.taobao.idlefish.protocol.nav.IPreRouterInterrupter;
import com.taobao.idlefish.protocol.nav.IRouteCallback;
import com.taobao.idlefish.protocol.nav.IRouteRequest;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.urljumpfirewall.PUrlFirewall;
import com.taobao.idlefish.router.param.ParamUtil;
import com.taobao.idlefish.startup.blink.AMSHook;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.webview.performance.WebPerformanceTool;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Map;

@FishModule(protocol = "com.taobao.idlefish.protocol.nav.PRouter")
public class XRouter implements PRouter, AMSHook.HookCallback {

    public static final String TAG = "XRouter";

    /**
     * Runs in the listed processes after the env, tracking, api context and A/B test modules have
     * started. Each of the five steps is timed on its own and logged with its cost in
     * milliseconds.
     */
    @ModuleInit(phase = "common", initDepends = {"com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.protocol.tbs.PTBS",
            "com.taobao.idlefish.protocol.net.PApiContext",
            "com.taobao.idlefish.protocol.ab.PABTest"},
            process = {"main", "channel", "triver"})
    public void init(Application application) {
        long t1 = System.currentTimeMillis();
        NAVConfig.getInstance().init(application);
        Log.i("PRouter", "traceuser+PRouter==>step1 cost=" + (System.currentTimeMillis() - t1));

        long t2 = System.currentTimeMillis();
        // Runs only after the config has been initialised with the application in the previous
        // step.
        NAVConfig.getInstance().checkNav();
        Log.i("PRouter", "traceuser+PRouter==>step2 cost=" + (System.currentTimeMillis() - t2));

        long t3 = System.currentTimeMillis();
        NavInterrupterManager.getInstance();  //create the interrupter manager early
        Log.i("PRouter", "traceuser+PRouter==>step3 cost=" + (System.currentTimeMillis() - t3));

        long t4 = System.currentTimeMillis();
        // Registering here is what makes onNewIntent below run parseIntentData on intents passing
        // through the hook.
        FishBlink.addAMSHookCallback(this); //AMSHook callback
        Log.i("PRouter", "traceuser+PRouter+==>step4 cost=" + (System.currentTimeMillis() - t4));

        long t5 = System.currentTimeMillis();
        // The boolean result is discarded; checking a fixed url is done only to make the firewall
        // do its first work now rather than during the first real route.
        XModuleCenter.moduleForProtocol(PUrlFirewall.class).isSafe("fleamarket://home");        //warm up url firewall
        Log.i("PRouter", "traceuser+PRouter+==>step5 cost=" + (System.currentTimeMillis() - t5));
    }

    @Override
    public void parseIntentData(Intent intent) {
        // A null intent is ignored rather than failing.
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            // A Uri stored as an extra under EXTRA_URI becomes the intent's data, so code reading
            // getData sees the route url. An extra of any other type, or no extra, leaves the
            // intent unchanged.
            Object obj = bundle.get(AndroidActivityService.EXTRA_URI);
            if (null != obj && obj instanceof Uri) {
                intent.setData((Uri) obj);
            }
        }
    }

    @Override
    public void open(Context context, IRouteRequest routeRequest, int requestCode, IRouteCallback routeCallback) {
        // Marks the start of route timing before any waiting, so the firewall wait is counted in
        // it.
        PerformanceUtil.onRouteStart();

        // The prefix check matches both http and https urls, so web page timing starts for either.
        if (StringUtil.isNotEmpty(routeRequest.getUrl()) && routeRequest.getUrl().startsWith("http")) {
            WebPerformanceTool.onWebRouteStart();
        }

        PUrlFirewall firewall = XModuleCenter.moduleForProtocol(PUrlFirewall.class);
        // When the firewall is ready, routing starts at once. Otherwise it is deferred, and both
        // the success and the failure callback continue with the same routing, so the firewall
        // only delays the route here and its result flags are not used.
        if (firewall.prepared()) {
            //已经准备好
            routeWithReplacement(context, routeRequest, requestCode,
                    routeCallback);
        } else {
            firewall.execAfterDataPrepared(new PUrlFirewall.UrlFirewallRequestCallback() {
                @Override
                public void onActionSuccess(boolean blackSet, boolean whiteSet) {
                    //处理跳转
                    routeWithReplacement(context, routeRequest, requestCode,
                            routeCallback);
                }

                @Override
                public void onFail(String msg, Throwable throwable) {
                    //处理跳转
                    routeWithReplacement(context, routeRequest, requestCode,
                            routeCallback);
                }
            }, 3 * 1000);
        }
    }

    private void routeWithReplacement(Context context, IRouteRequest routeRequest, int requestCode,
                                      IRouteCallback routeCallback) {
        // Dispatch runs only from inside this listener, so the route goes on only once the
        // replacement service answers.
        RangerReplaceService.replace(routeRequest.getUrl(), new RangerReplaceService.OnRangerReplaceListener() {
            @Override
            public void onReplaced(String replacedUrl) {
                // A null or empty replacement keeps the original url; any other value overwrites
                // it on the request before dispatch.
                if (!StringUtil.isEmptyOrNullStr(replacedUrl)) {
                    routeRequest.setUrl(replacedUrl);
                }
                dispatch(context, routeRequest, requestCode, routeCallback);
            }
        });
    }

    /**
     * Resolves the url to an intent and starts it. It returns false only when no intent is found;
     * every other path returns true, including a pending login.
     */
    private boolean resolveAndStart(Context context, IRouteRequest routeRequest, int requestCode,
                                    IRouteCallback routeCallback) {
        Intent intent;
        // Requests marked as native only are resolved with the native-only lookup; all others use
        // the general lookup.
        if (routeRequest.isOnlyNative()) {
            intent = NavLogisticsCenter.resolveNativeIntent(context, routeRequest.getUrl());
        } else {
            intent = NavLogisticsCenter.resolveIntent(context, routeRequest.getUrl());
        }
        if (intent == null) {
            RouterCallBack.onFail(context, routeCallback, routeRequest,
                    1, "url is not found");
            return false;
        }
        // The request now carries the resolved intent's data string, so post interrupters and the
        // success callback see the resolved url, not the one passed in.
        routeRequest.setUrl(intent.getDataString());
        //post interrupters
        if (NavInterrupterManager.getInstance().postInterrupt(context, routeRequest, intent)) {
            // A post interrupter that takes the route counts as success, and no activity is
            // started.
            RouterCallBack.onSuccess(routeCallback, routeRequest, routeRequest.getUrl());
            return true;
        }

        //是否需要进行登录拦截
        if (XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()
                || !RouterAnnotationService.needLogin(context, intent)) {
            AndroidActivityService.startActivity(context, intent, routeRequest, requestCode,
                    routeCallback);
        } else {
            XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().login(new XLoginCallback() {
                @Override
                public void onLogin(boolean loggedIn) {
                    // The activity starts only after a successful login; when login does not
                    // succeed, nothing is started and no callback is reported from here.
                    if (loggedIn) {
                        AndroidActivityService.startActivity(context, intent, routeRequest, requestCode,
                                routeCallback);
                    }
                }
            });
        }

        return true;
    }

    /**
     * Hands the url to its jump handler, if one is registered for it.
     *
     * @return true if a jump handler was found for this url
     */
    private boolean tryJumpHandler(Context context, IRouteRequest routeRequest, IRouteCallback routeCallback) {
        String jumpHandlerName = NavLogisticsCenter.getJumpHandlerName(context, routeRequest);
        if (!StringUtil.isEmpty(jumpHandlerName)) {
            // Returns true whether the handler started or failed, so dispatch stops either way and
            // the outcome has already gone to the callback.
            if (AndroidActivityService.startJumpHandler(context, jumpHandlerName, routeRequest.getUrl())) {
                RouterCallBack.onSuccess(routeCallback, routeRequest, routeRequest.getUrl());
            } else {
                RouterCallBack.onFail(context, routeCallback, routeRequest, 2, "jump handler error");
            }

            return true;
        }
        return false;
    }

    /**
     * Routes the request through the pre interrupters, special url handling,
     * jump handlers and finally activity resolution.
     */
    public void dispatch(Context context, IRouteRequest routeRequest, int requestCode, IRouteCallback routeCallback) {
        // With no context the failure goes straight to the callback instead of through
        // RouterCallBack, and it is dropped when no callback was given.
        if (context == null) {
            if (routeCallback != null) {
                routeCallback.onJumpFail(4, "context is null");
            }
            return;
        }
        //url is null
        if (StringUtil.isEmptyOrNullStr(routeRequest.getUrl())) {
            // A null or empty url fails with the same code 4 as a missing context.
            RouterCallBack.onFail(context, routeCallback, routeRequest, 4, "URL IS NULL");
            return;
        }

        //前置拦截
        if (NavInterrupterManager.getInstance().preInterrupt(context, routeRequest, routeRequest.getUrl())) {
            // A pre interrupter that takes the url counts as a successful route, and no later step
            // runs.
            RouterCallBack.onSuccess(routeCallback, routeRequest, routeRequest.getUrl());
            return;
        }

        // Special routes report their own result, so only whether one was handled matters here.
        if (NavLogisticsCenter.handleSpecialRoute(context, routeRequest, routeCallback)) {
            return;
        }

        if (tryJumpHandler(context, routeRequest, routeCallback)) {
            return;
        }

        // The result only ends the chain; a failed resolution has already reported code 1 to the
        // callback.
        if (resolveAndStart(context, routeRequest, requestCode, routeCallback)) {
            return;
        }
    }

    @Override
    public IRouteRequest build(String url) {

        return new RouterRequest(url);
    }

    @Override
    public boolean isJumpNative(Context context, Intent intent) {
        // A null intent or a data string that is not a native jump gives false.
        if (intent == null || !NavLogisticsCenter.isJumpNative(context, intent.getDataString())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isJumpNative(Context context, String url) {
        return NavLogisticsCenter.isJumpNative(context, url);
    }

    @Override
    public boolean isJumpScheme(Context context, Intent intent, int id) {
        // Compares the host of the intent's data with the string resource given by id. For
        // example, data with host "shop" matches only if that resource is also "shop". A missing
        // data Uri or an empty host gives false.
        if (intent.getData() != null) {
            String brand = intent.getData().getHost();
            if (StringUtil.isEmptyOrNullStr(brand)) {
                return false;
            } else {
                String curBrand = context.getString(id);
                return StringUtil.isEqual(brand, curBrand);
            }
        }
        return false;
    }

    @Override
    public boolean isWeexPage(String url) {
        return NavLogisticsCenter.isWeexPage(url);
    }

    @Override
    public <T> T getSerializableQueryParameter(Intent intent, Class<T> tClass) {
        return ParamUtil.getSerializableQueryParameter(intent, tClass);
    }

    @Override
    public void parseSchemeIntent(Activity activity, Intent intent) {
        ParamUtil.parseSchemeIntent(activity, intent);
    }

    @Override
    public void parseSchemeMap(Object object, Map<String, String> map) {
        ParamUtil.parseSchemeMap(object, map);
    }

    @Override
    public String getExtraHost(String route) {
        // Looks the route up in the navigation config and returns the jump url stored for it.
        return NAVConfig.getInstance().getJumpUrl(route);
    }

    @Override
    public void registerInterrupter(String route, IPostRouterInterrupter iPostRouterInterrupter) {
        NavInterrupterManager.getInstance().registerInterrupter(route, iPostRouterInterrupter);
    }

    @Override
    public void unRegisterInterrupter(String route) {
        NavInterrupterManager.getInstance().unRegisterInterrupter(route);
    }

    @Override
    public void registerPreInterrupter(String route, IPreRouterInterrupter iRouteInterrupter) {
        NavInterrupterManager.getInstance().registerPreInterrupter(route, iRouteInterrupter);
    }

    @Override
    public void unRegisterPreInterrupter(String route) {
        NavInterrupterManager.getInstance().unRegisterPreInterrupter(route);
    }

    @Override
    public String getHost(Activity activity) {
        return NAVConfig.getInstance().getHost(activity);
    }


    //-------------------------- hook AMS ---------------------------------
    @Override
    public void onLaunchActivity(Intent intent) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents delivered again to a running activity get the same copying of the Uri extra into
        // their data as in parseIntentData.
        parseIntentData(intent);
    }

    @Override
    public String getEnvWeexHost() {
        ApiEnv apiEnv = XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class);
        // Only the release api environment gets the first host; any other environment gets the
        // second.
        if (ApiEnv.Release.getHost().equals(apiEnv.getHost())) {
            return "https://market.m.example";
        } else {
            return "http://market.wapa.example";
        }
    }

    @Override
    public String getClassNameByUrl(String url) {
        // A null or empty url returns null without parsing.
        if (StringUtil.isEmptyOrNullStr(url)) {
            return null;
        }
        // Only the host is used for the lookup, so urls that differ only in path or query map to
        // the same class; a url without a host passes null to getClazz.
        String host = Uri.parse(url).getHost();
        return NAVConfig.getInstance().getClazz(host);
    }
}
