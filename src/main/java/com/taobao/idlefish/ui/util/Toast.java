/*
 * Static facade that forwards to FishToast: type 1 shows for 3500 ms, any other type uses the 2000
 * ms short duration. CharSequence variants forward the text's toString().
 */
package com.taobao.idlefish.ui.util;

import android.content.Context;

public class Toast
{
    public static void showWithDuration(Context ctx, String text, Integer type) {
        showWithType(ctx, text, type);
    }

    public static void showWithType(Context context, String text, Integer type) {

        // type is unboxed for this comparison, so a null type throws NullPointerException.
        if (type == 1)
        {
            FishToast.showTextToast(context, text, 3500L);
        }
        else
        {
            FishToast.showShort(context, text);
        }
    }
    public static void showWithTypeSequence(Context context, CharSequence text, Integer type) {
        // A null text throws here before anything is shown.
        showWithType(context, text.toString(), type);
    }
    public static void showWithDurationSequence(Context context, CharSequence text, Integer type) {
        showWithType(context, text.toString(), type);
    }
    public static void showShortText(Context ctx, String s) { FishToast.showShort(ctx, s); }
    public static void showShortSequence(Context context, CharSequence text) {
        FishToast.showShort(context, text.toString());
    }
}
