/*
 * Every method ends in one of the two showToast calls that build a LENGTH_SHORT toast from a
 * string resource or from text. The other names forward unchanged, and the varargs forms format
 * the resource through Context.getString first.
 */
package com.taobao.taopai.business.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void showToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastShow(Context context, String text) {
        showToast(context, text);
    }

    public static void showToastText(Context context, String text) {
        showToast(context, text);
    }

    /**
     * A call with a resource id and no format args resolves to the two-argument form, not this
     * one. With args, a "%1$d items" resource and 3 would show "3 items".
     */
    public static void showToast(Context context, @StringRes int resId, Object... formatArgs) {
        showToast(context, context.getString(resId, formatArgs));
    }

    public static void showFormattedToast(Context context, @StringRes int resId, Object... formatArgs) {
        showToast(context, resId, formatArgs);
    }

    public static void toastShowFormat(Context context, @StringRes int resId, Object... formatArgs) {
        showToast(context, resId, formatArgs);
    }

    public static void toastShowFormatted(Context context, @StringRes int resId, Object... formatArgs) {
        showToast(context, resId, formatArgs);
    }

    public static void toastShow(Context context, @StringRes int resId) {
        showToast(context, resId);
    }

    public static void toastShowRes(Context context, @StringRes int resId) {
        showToast(context, resId);
    }

    public static void toastShort(Context context, String text) {
        showToast(context, text);
    }
}
