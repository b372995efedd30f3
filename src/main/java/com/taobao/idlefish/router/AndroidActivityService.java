/*
 * Turns a resolved Intent plus an IRouteRequest into an activity start, first copying the
 * request's extras, object, action and flags onto the intent. Both success and failure go through
 * RouterCallBack, so post interrupters see every outcome. startJumpHandler instead instantiates a
 * JumpHandler by class name and lets it consume the URL.
 */
package com.taobao.idlefish.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.nav.IRouteCallback;
import com.taobao.idlefish.protocol.nav.IRouteRequest;

/**
 * 按解析出的Intent启动页面
 */
public class AndroidActivityService {

    /** 原始跳转地址放在这个extra里，目标页的onNewIntent据此恢复data */
    public static final String EXTRA_URI = "router_extra_uri";
    public static final String EXTRA_OBJECT = "router_extra_object";

    public static void startActivity(Context context, Intent intent, IRouteRequest request, int requestCode,
                                     IRouteCallback callback) {
        // Request extras are copied before EXTRA_OBJECT and EXTRA_URI, so those two keys win if
        // the extras use the same names.
        if (request.getExtras() != null) {
            intent.putExtras(request.getExtras());
        }
        if (request.getObject() != null) {
            intent.putExtra(EXTRA_OBJECT, request.getObject());
        }
        if (intent.getData() != null) {
            intent.putExtra(EXTRA_URI, intent.getData());
        }
        if (!TextUtils.isEmpty(request.getAction())) {
            intent.setAction(request.getAction());
        }
        intent.addFlags(request.getFlags());
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // A result is requested only when the context is an Activity and the code is
            // non-negative; -1 means a plain start.
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            // A negative anim means unset; if only one side is set, the other is clamped to 0,
            // meaning no animation for that side.
            if (context instanceof Activity && (request.getEnterAnim() >= 0 || request.getExitAnim() >= 0)) {
                ((Activity) context).overridePendingTransition(Math.max(0, request.getEnterAnim()), Math.max(0, request.getExitAnim()));
            }
        } catch (Throwable e) {
            // Any start error is reported with code 3, and success is then not reported.
            RouterCallBack.onFail(context, callback, request, 3, "start activity error: " + e.getMessage());
            return;
        }
        RouterCallBack.onSuccess(callback, request, request.getUrl());
    }

    /** 交给注册的跳转处理器，返回是否处理成功 */
    public static boolean startJumpHandler(Context context, String jumpHandlerName, String url) {
        try {
            // The class needs an accessible no-argument constructor. Any failure to load or create
            // it yields false, and so does a class that is not a JumpHandler.
            Object handler = Class.forName(jumpHandlerName).newInstance();
            return handler instanceof NavLogisticsCenter.JumpHandler
                    && ((NavLogisticsCenter.JumpHandler) handler).handle(context, Uri.parse(url));
        } catch (Throwable e) {
            return false;
        }
    }
}
