// Stand-in for the network SDK's SessionCenter. The long-lived connections to the gateway can't be had here:
// init keeps the context and config, and no connection is opened.
package anet.channel;

import android.content.Context;

public class SessionCenter {
    private static volatile Context context;
    private static volatile Config config;

    public static synchronized void init(Context appContext, Config appConfig) {
        context = appContext == null ? null : appContext.getApplicationContext();
        config = appConfig;
    }

    public static Config getConfig() {
        return config;
    }

    public static boolean isInited() {
        return context != null;
    }
}
