// Stand-in for the AliMemberSDK (account SDK), which can't be had: it keeps its settings and the
// context; init succeeds once it has a context. It signs nobody in.
package com.ali.user.open.core;

import android.content.Context;

import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.config.Environment;

public class AliMemberSDK {

    private static volatile Environment sEnvironment = Environment.ONLINE;
    private static volatile String sMasterSite;
    private static volatile Context sContext;

    public static void setEnvironment(Environment environment) {
        sEnvironment = environment;
    }

    public static void setMasterSite(String site) {
        sMasterSite = site;
    }

    public static void init(Context context, InitResultCallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.onFailure(-1, "context is null");
            }
            return;
        }
        sContext = context;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
