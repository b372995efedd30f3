/*
 * Wraps a progress dialog so that showing, hiding, cancelling or dismissing it logs the dialog's
 * context and never lets an exception escape to the caller. Each of the four overrides works the
 * same way. It unwraps the context one level when it is a ContextWrapper, logs it, then calls the
 * framework method inside a try block. If that throws, the catch prints the stack trace and the
 * method returns normally.
 */
package com.taobao.idlefish.ui.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.taobao.idlefish.xframework.util.Log;

public class SafeProgressDialog extends ProgressDialog {
    private static final String TAG = "SafeProgressDialog";

    public SafeProgressDialog(Context context) {
        super(context);
    }

    public SafeProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void cancel() {
        try {
            Context context = getContext();
            // Only one level of wrapping is removed, so a context wrapped twice is still logged as
            // the inner wrapper.
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            Log.d(TAG, "cancel context=" + context + ", curActivity=" + context);
            super.cancel();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void dismiss() {
        try {
            Context context = getContext();
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            Log.d(TAG, "dismiss context=" + context + ", curActivity=" + context);
            super.dismiss();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void hide() {
        try {
            Context context = getContext();
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            Log.d(TAG, "hide context=" + context + ", curActivity=" + context);
            super.hide();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void show() {
        try {
            Context context = getContext();
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            Log.d(TAG, "show context=" + context + ", curActivity=" + context);
            super.show();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
