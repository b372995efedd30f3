/*
 * Static helpers for page navigation that forward to the shared TPAdapterInstance.navAdapter.
 * createNavAdapter builds an adapter that can be installed there, or returns null if construction
 * throws. The open* methods do nothing while no adapter is installed.
 */
package com.taobao.taopai.embed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.taobao.taopai.adapter.TPNavAdapter;
import com.taobao.taopai.common.ITPNavAdapter;
import com.taobao.taopai.common.TPAdapterInstance;

public class NavSupport {

    @Nullable
    public static ITPNavAdapter createNavAdapter() {
        try {
            // Any Throwable from construction, including errors, becomes a null result.
            return new TPNavAdapter();
        } catch (Throwable e) {

        }
        return null;
    }

    public static ITPNavAdapter navigation(Context context) {
        // Unlike the open* methods, this one does not check for null, so it throws
        // NullPointerException when no adapter is installed.
        return TPAdapterInstance.navAdapter.navigation(context);
    }

    public static void openH5Page(Context context, String uri) {
        if (TPAdapterInstance.navAdapter != null) {
            TPAdapterInstance.navAdapter.openH5Page(context, uri);
        }
    }

    public static void openPage(Context context, String uri) {
        if (TPAdapterInstance.navAdapter != null) {
            TPAdapterInstance.navAdapter.openPage(context, uri);
        }
    }

    public static void openPageForResult(Activity activity, String uri, int requestCode) {
        if (TPAdapterInstance.navAdapter != null) {
            TPAdapterInstance.navAdapter.openPageForResult(activity, uri, requestCode);
        }
    }
}
