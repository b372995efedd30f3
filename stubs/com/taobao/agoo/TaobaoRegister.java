// Stand-in for the Agoo push SDK (com.taobao.agoo), which can't be had: registering needs its
// server, so it fails locally; aliases need a registration, so they fail too.
package com.taobao.agoo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.accs.AccsException;

public class TaobaoRegister {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    static volatile boolean agooEnabled;
    static volatile boolean accsEnabled;

    /** Turns the Agoo channel on or off. */
    public static void f(Context context, boolean enabled) {
        agooEnabled = enabled;
    }

    /** Turns the ACCS channel on or off. */
    public static void g(Context context, boolean enabled) {
        accsEnabled = enabled;
    }

    public static void register(Context context, String tag, String appKey, String appSecret, String ttid,
                                final IRegister callback) throws AccsException {
        if (appKey == null || appKey.isEmpty()) {
            throw new AccsException("appKey is empty");
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure("-1", "no push server");
                }
            }
        });
    }

    public static void setAlias(Context context, String alias, ICallback callback) {
        fail(callback);
    }

    public static void removeAlias(Context context, ICallback callback) {
        fail(callback);
    }

    private static void fail(final ICallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure("-1", "not registered");
                }
            }
        });
    }
}
