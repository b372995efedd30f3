// Stand-in for the BehaviX SDK (behaviour collection host): holds the business it was
// initialized for and the current user.
package com.taobao.android.behavix;

import android.content.Context;

public class BehaviX {
    private static final BehaviX instance = new BehaviX();

    private Context context;
    private String bizName;
    private String ttid;
    private String userId;

    /** The SDK's short name for the shared instance. */
    public static BehaviX a() {
        return instance;
    }

    public synchronized void initialize(Context context, String bizName, String ttid) {
        this.context = context;
        this.bizName = bizName;
        this.ttid = ttid;
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }

    /** Switches the current user. */
    public synchronized void fK(String userId) {
        this.userId = userId;
    }

    public synchronized String getUserId() {
        return userId;
    }
}
