// Stand-in for the ACCS push channel SDK (com.taobao.accs), which can't be had: no connection is
// made, so the channel never reports the app bound; a user bind is answered locally.
package com.taobao.accs;

import android.content.Context;

import com.taobao.accs.client.GlobalClientInfo;

public class ACCSClient {
    private static volatile ACCSClient client;
    private static volatile int environment;

    private final AccsClientConfig config;
    private volatile String boundUser;

    private ACCSClient(AccsClientConfig config) {
        this.config = config;
    }

    public static void setEnvironment(Context context, int env) {
        environment = env;
    }

    public static synchronized void init(Context context, AccsClientConfig config) throws AccsException {
        if (config == null) {
            throw new AccsException("config is null");
        }
        client = new ACCSClient(config);
    }

    public static ACCSClient getAccsClient() throws AccsException {
        if (client == null) {
            throw new AccsException("ACCSClient not inited");
        }
        return client;
    }

    /**
     * Answered locally: the user is bound, and the app's receiver hears so.
     */
    public void bindUser(String userId) throws AccsException {
        if (userId == null || userId.isEmpty()) {
            throw new AccsException("userId is empty");
        }
        boundUser = userId;
        IAppReceiver receiver = GlobalClientInfo.getAppReceiver(config.tag);
        if (receiver != null) {
            receiver.onBindUser(userId, 200);
        }
    }

    public String getBoundUser() {
        return boundUser;
    }
}
