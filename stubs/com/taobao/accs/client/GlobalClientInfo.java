// Stand-in for the ACCS push SDK's GlobalClientInfo (com.taobao.accs.client): the process-wide
// client state of the push channel. Only the members the app calls.
package com.taobao.accs.client;

import android.content.Context;

import com.taobao.accs.IAppReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalClientInfo {

    /** Application context, set by the app before the push channel starts. */
    public static Context mContext;

    private static final GlobalClientInfo INSTANCE = new GlobalClientInfo();
    private static final Map<String, IAppReceiver> RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SERVICES = new ConcurrentHashMap<>();

    public static GlobalClientInfo getInstance(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        return INSTANCE;
    }

    public void setAppReceiver(String tag, IAppReceiver receiver) {
        RECEIVERS.put(tag, receiver);
    }

    public static IAppReceiver getAppReceiver(String tag) {
        return RECEIVERS.get(tag);
    }

    /** The service class that handles the channel's data for the service id. */
    public void registerService(String serviceId, String serviceClass) {
        SERVICES.put(serviceId, serviceClass);
    }

    public String getService(String serviceId) {
        return SERVICES.get(serviceId);
    }
}
