// Stand-in for the real-person verification SDK (RPSDK), which can't be had: it keeps the
// environment and context it is initialized with. No face verification can be done here, so a
// started verification never passes: it ends as not verified (AUDIT_NOT).
package com.alibaba.security.rp;

import android.content.Context;

public class RPSDK {

    public enum RPSDKEnv {
        RPSDKEnv_ONLINE, RPSDKEnv_PRE, RPSDKEnv_DAILY
    }

    public enum AUDIT {
        AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT, AUDIT_IN_AUDIT, AUDIT_EXCEPTION
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    private static volatile RPSDKEnv sEnv;
    private static volatile Context sContext;

    public static void initialize(RPSDKEnv env, Context context) {
        sEnv = env;
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void start(String token, Context context, RPCompletedListener listener) {
        if (listener == null) {
            return;
        }
        if (sContext == null || token == null || token.isEmpty()) {
            listener.onAuditResult(AUDIT.AUDIT_EXCEPTION, "-1");
            return;
        }
        listener.onAuditResult(AUDIT.AUDIT_NOT, "0");
    }
}
