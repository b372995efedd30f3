// Stand-in for the motu REST sender (com.alibaba.motu.tbrest.SendService): holds the app identity
// it is initialized with; there is no report server here.
package com.alibaba.motu.tbrest;

import android.content.Context;

public class SendService {
    private static final SendService instance = new SendService();

    public Context context;
    public String appId;
    public String appKey;
    public String appVersion;
    public String channel;
    public String userNick;

    /** The SDK's short name for the shared instance. */
    public static SendService a() {
        return instance;
    }

    /** Initializes the sender (the SDK's short name). */
    public synchronized void e(Context context, String appId, String appKey, String appVersion, String channel,
                               String userNick) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.channel = channel;
        this.userNick = userNick;
    }
}
