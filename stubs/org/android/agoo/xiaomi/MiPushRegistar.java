// Stand-in for the Agoo SDK's vendor push registrar (org.android.agoo.xiaomi), whose vendor service
// can't be had here: registering only records that it was asked.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    static volatile boolean registered;

    public static void register(Context context, String appId, String appKey) {
        registered = true;
    }
}
