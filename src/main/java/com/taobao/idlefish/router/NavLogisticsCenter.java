/*
 * Resolves a route URL into an Intent by trying four targets in order. First comes an app-scheme
 * host from NAVConfig, then an activity in this package that handles the http(s) URL. Next is the
 * firewall's warning page for unsafe non-third-party URLs, and last the web view container. Hosts
 * can instead be bound to JumpHandler classes, looked up by lower-cased host. tel, sms and mailto
 * links are started directly with system actions, and empty or unparseable URLs resolve to null.
 */
package com.taobao.idlefish.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.nav.IRouteCallback;
import com.taobao.idlefish.protocol.nav.IRouteRequest;
import com.taobao.idlefish.protocol.urljumpfirewall.PUrlFirewall;
import com.taobao.idlefish.protocol.webview.PWebViewIntent;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 把跳转地址解析为目标：fleamarket://host 到路由表里的页面，http(s)先到清单里接它的本应用页面，再到网页容器（不安全的地址先到防火墙提示），
 * 电话、短信、邮件交给系统
 */
public class NavLogisticsCenter {

    /** 不打开页面、自行处理某个host的跳转 */
    public interface JumpHandler {
        boolean handle(Context context, Uri uri);
    }

    /**
     * Maps a lower-cased host to a handler class name; the concurrent map lets registration and
     * lookup run without a lock.
     */
    private static final Map<String, String> sJumpHandlers = new ConcurrentHashMap<>();

    public static void registerJumpHandler(String host, String handlerClassName) {
        sJumpHandlers.put(host.toLowerCase(Locale.US), handlerClassName);
    }

    private static Uri parse(String url) {
        try {
            return TextUtils.isEmpty(url) ? null : Uri.parse(url);
        } catch (Throwable e) {
            return null;
        }
    }

    private static boolean isAppScheme(Uri uri) {
        return uri != null && NAVConfig.SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    private static boolean isWebScheme(Uri uri) {
        return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
    }

    public static Intent resolveNativeIntent(Context context, String url) {
        Uri uri = parse(url);
        if (!isAppScheme(uri)) {
            return null;
        }
        String clazz = NAVConfig.getInstance().getClazz(uri.getHost());
        if (clazz == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName(context, clazz);
        return intent;
    }

    public static Intent resolveIntent(Context context, String url) {
        Intent intent = resolveNativeIntent(context, url);
        if (intent != null) {
            return intent;
        }
        Uri uri = parse(url);
        if (!isWebScheme(uri)) {
            return null;
        }
        // Limited to this package, so an http link declared by one of the app's own activities
        // wins over the web container.
        Intent own = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!context.getPackageManager().queryIntentActivities(own, 0).isEmpty()) {
            return own;
        }
        PUrlFirewall firewall = XModuleCenter.moduleForProtocol(PUrlFirewall.class);
        // The firewall steps in only when the URL is neither safe nor third-party; its warning
        // intent gets the original URI as data if it has none.
        if (!firewall.isSafe(url) && !firewall.isThirdPartyUrl(url)) {
            Intent safe = firewall.createSafeInterrupterIntent(context, url);
            if (safe.getData() == null) {
                safe.setData(uri);
            }
            return safe;
        }
        Intent web = XModuleCenter.moduleForProtocol(PWebViewIntent.class).getWebViewIntent(context, url, null);
        // The web intent may be null, and resolveIntent then returns null.
        if (web != null && web.getData() == null) {
            web.setData(uri);
        }
        return web;
    }

    public static boolean isJumpNative(Context context, String url) {
        Uri uri = parse(url);
        return isAppScheme(uri) && NAVConfig.getInstance().getClazz(uri.getHost()) != null;
    }

    /** 带 wh_weex=true 的地址由Weex页面打开 */
    public static boolean isWeexPage(String url) {
        Uri uri = parse(url);
        // Opaque URIs such as mailto:x are excluded because Android's Uri throws when asked for
        // their query parameters. The value must be exactly "true", so wh_weex=TRUE does not
        // count.
        return uri != null && uri.isHierarchical() && "true".equals(uri.getQueryParameter("wh_weex"));
    }

    public static String getJumpHandlerName(Context context, IRouteRequest request) {
        Uri uri = parse(request.getUrl());
        if (uri == null || uri.getHost() == null) {
            return null;
        }
        return sJumpHandlers.get(uri.getHost().toLowerCase(Locale.US));
    }

    /** 电话、短信、邮件交给系统应用 */
    public static boolean handleSpecialRoute(Context context, IRouteRequest request, IRouteCallback callback) {
        Uri uri = parse(request.getUrl());
        String scheme = uri == null ? null : uri.getScheme();
        if (!"tel".equalsIgnoreCase(scheme) && !"sms".equalsIgnoreCase(scheme) && !"mailto".equalsIgnoreCase(scheme)) {
            return false;
        }
        // tel opens the dialer with the number filled in, since ACTION_DIAL does not place the
        // call; sms and mailto use ACTION_SENDTO. Request code -1 asks for no result.
        Intent intent = new Intent("tel".equalsIgnoreCase(scheme) ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, uri);
        AndroidActivityService.startActivity(context, intent, request, -1, callback);
        return true;
    }
}
