package com.taobao.taopai.ui;

import android.content.Context;
import android.support.annotation.StringRes;

/**
 * Turns a failure into the message a page shows.
 */
public class FailureMapper {

    /**
     * The message of resId, which takes the failure's code (its kind) as its argument.
     */
    public static String toMessage(Context context, Throwable throwable, @StringRes int resId) {
        String code = throwable == null ? "" : throwable.getClass().getSimpleName();
        return context.getString(resId, code);
    }
}
